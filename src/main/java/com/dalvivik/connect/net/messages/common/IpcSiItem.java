/*
 * Converts a site interrogation item to and from its IPC byte form. buffers() builds the eight
 * tagged fields, packing every result string into one byte array; size() and serialize() both work
 * from that list. deserialize() reads tagged items in any order and unpacks the results at the
 * end, taking as many as the separately sent count says.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Site interrogation item carried in Do_SI: a literal with its type, id and parameter, whether it
 * was found and evaluated, and its results. Serialized as tagged IpcBuffers like IpcMiItem; the
 * results are packed as string items with ID 0.
 */
public class IpcSiItem extends IpcObject {

	private static final String TAG = "IpcSiItem";

	private static final byte CTSiItemLiteralType = 1;
	private static final byte CTSiItemLiteral = 2;
	private static final byte CTSiItemID = 3;
	private static final byte CTSiItemParam = 4;
	private static final byte CTSiItemFound = 5;
	private static final byte CTSiItemEvaluated = 6;
	private static final byte CTSiItemResultCount = 7;
	private static final byte CTSiItemResultList = 8;

	/**
	 * On a fresh item these defaults remain for any tag absent from the received bytes, since
	 * deserialize only assigns what it finds.
	 */
	private byte bLiteralType = 0;
	private String sLiteral = null;
	private String sID = null;
	private String sParam = null;
	private boolean bFound = false;
	private boolean bEvaluated = false;
	/**
	 * Sent as given, not taken from sResultList.length; on read it alone sets how many results are
	 * decoded, so it must equal the number of results.
	 */
	private byte bResultCount = 0;
	private String[] sResultList = new String[0];

	public IpcSiItem() {}

	public IpcSiItem(byte literalType, String literal, String id, String param, boolean found,
			boolean evaluated, byte resultCount, String[] resultList) {
		bLiteralType = literalType;
		sLiteral = literal;
		sID = id;
		sParam = param;
		bFound = found;
		bEvaluated = evaluated;
		bResultCount = resultCount;
		sResultList = resultList != null ? resultList : new String[0];
	}

	public byte getLiteralType() { return bLiteralType; }
	public String getLiteral() { return sLiteral; }
	public String getID() { return sID; }
	public String getParam() { return sParam; }
	public boolean isFound() { return bFound; }
	public byte getResultCount() { return bResultCount; }
	public String[] getResultList() { return sResultList; }

	/**
	 * Two passes: the first builds each result as an ID 0 string item and sums their sizes so
	 * packed can be sized exactly, and the second writes them back to back. For example, results
	 * "a" and "b" with count 2 come back as both strings.
	 */
	private IpcBuffer[] buffers() {
		int len = 0;
		IpcBuffer[] results = new IpcBuffer[sResultList.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = new IpcBuffer(sResultList[i], 0);
			len += results[i].size();
		}
		ByteBuffer packed = allocate(len);
		for (IpcBuffer result : results) {
			result.serialize(packed);
		}
		return new IpcBuffer[] {
			new IpcBuffer(bLiteralType, CTSiItemLiteralType),
			new IpcBuffer(sLiteral, CTSiItemLiteral),
			new IpcBuffer(sID, CTSiItemID),
			new IpcBuffer(sParam, CTSiItemParam),
			new IpcBuffer(bFound, CTSiItemFound),
			new IpcBuffer(bEvaluated, CTSiItemEvaluated),
			new IpcBuffer(bResultCount, CTSiItemResultCount),
			new IpcBuffer(packed.array(), CTSiItemResultList)
		};
	}

	@Override
	public int size() {
		return size(buffers());
	}

	private static int size(IpcBuffer[] items) {
		int size = 0;
		for (IpcBuffer item : items) {
			size += item.size();
		}
		return size;
	}

	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		// Built once here so the allocation size and the bytes written come from the same items.
		IpcBuffer[] items = buffers();
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size(items));
			newBuf = true;
		}

		for (IpcBuffer item : items) {
			item.serialize(buffer);
		}

		// Only a buffer created here is flipped, ready for reading; a caller's buffer stays at its
		// write position.
		if (newBuf)
			buffer.flip();

		return buffer;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		// Results are decoded after the loop because the count item may arrive after the list
		// item.
		byte[] results = null;
		while (buffer.hasRemaining()) {
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID()) {
			case CTSiItemLiteralType:
				bLiteralType = mBufItem.getDataAsByte();
				break;
			case CTSiItemLiteral:
				sLiteral = mBufItem.getDataAsString();
				break;
			case CTSiItemID:
				sID = mBufItem.getDataAsString();
				break;
			case CTSiItemParam:
				sParam = mBufItem.getDataAsString();
				break;
			case CTSiItemFound:
				bFound = mBufItem.getDataAsBool();
				break;
			case CTSiItemEvaluated:
				bEvaluated = mBufItem.getDataAsBool();
				break;
			case CTSiItemResultCount:
				bResultCount = mBufItem.getDataAsByte();
				break;
			case CTSiItemResultList:
				results = mBufItem.getDataAsByteArray();
				break;
			default:
				// The unknown item has already been consumed, so reading continues with the next
				// one.
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}

		// Without a list item there are no results, whatever the count says.
		sResultList = new String[results == null ? 0 : bResultCount];
		if (sResultList.length > 0) {
			ByteBuffer resultBuf = allocate(results.length);
			resultBuf.put(results);
			resultBuf.flip();
			for (int i = 0; i < sResultList.length; i++) {
				IpcBuffer result = new IpcBuffer();
				result.deserialize(resultBuf);
				sResultList[i] = result.getDataAsString();
			}
		}
	}

	@Override
	public String toString() {
		return "LiteralType=[" + bLiteralType + "] Literal=[" + sLiteral + "] ID=[" + sID + "] Param=["
				+ sParam + "] Found=[" + bFound + "] Evaluated=[" + bEvaluated + "] ResultCount=["
				+ bResultCount + "] Results=" + Arrays.toString(sResultList);
	}
}
