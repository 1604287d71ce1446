/*
 * Carries one item made of a literal, a result type byte, an evaluated flag and a result, as four
 * tagged IpcBuffer entries. The constructors build the outgoing entries that size and serialize
 * use. Deserialize fills the s- and b- fields read by the getters and toString, so a constructed
 * item reports defaults until it decodes input.
 */
package com.dalvivik.connect.net.messages.common;

import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;

public class IpcMiItem extends IpcObject {
	
	private static final String TAG = "IpcMiItem";

	private static final byte CTMiItemLiteral = 1;
	private static final byte CTMiItemResultType = 2;
	private static final byte CTMiItemEvaluated = 3;
	private static final byte CTMiItemResult = 4;

	private IpcBuffer mLiteral = null;
	private IpcBuffer mResultType = null;
	private IpcBuffer mEvaluated = null;
	private IpcBuffer mResult = null;

	private String sLiteral = null;
	private byte bResultType = 0;
	private boolean bEvaluated = false;
	private String sResult = null;
	
	public IpcMiItem() {}

	/**
	 * The three constructors differ only in the type of result passed to IpcBuffer: String here,
	 * int and boolean in the next two. The other three entries are built the same way in each.
	 */
	public IpcMiItem(String literal, byte resultType, boolean evaluated,
			String result) {
		mLiteral = new IpcBuffer(literal, CTMiItemLiteral);
		mResultType = new IpcBuffer(resultType, CTMiItemResultType);
		mEvaluated = new IpcBuffer(evaluated, CTMiItemEvaluated);
		mResult = new IpcBuffer(result, CTMiItemResult);
	}
	
	public IpcMiItem(String literal, byte resultType, boolean evaluated,
			int result) {
		mLiteral = new IpcBuffer(literal, CTMiItemLiteral);
		mResultType = new IpcBuffer(resultType, CTMiItemResultType);
		mEvaluated = new IpcBuffer(evaluated, CTMiItemEvaluated);
		mResult = new IpcBuffer(result, CTMiItemResult);
	}
	
	public IpcMiItem(String literal, byte resultType, boolean evaluated,
			boolean result) {
		mLiteral = new IpcBuffer(literal, CTMiItemLiteral);
		mResultType = new IpcBuffer(resultType, CTMiItemResultType);
		mEvaluated = new IpcBuffer(evaluated, CTMiItemEvaluated);
		mResult = new IpcBuffer(result, CTMiItemResult);
	}

	public String getLiteral() {
		return sLiteral;
	}

	public byte getResultType() {
		return bResultType;
	}

	public boolean isEvaluated() {
		return bEvaluated;
	}

	public String getResult() {
		return sResult;
	}

	@Override
	public int size() {
		return (mLiteral.size() + mResultType.size() + mEvaluated.size() + mResult
				.size());
	}

	/**
	 * Writes literal, result type, evaluated and result in ID order. A buffer it allocates is
	 * flipped, while a supplied one is not.
	 */
	@Override
	public ByteBuffer serialize(ByteBuffer buffer) {
		int size = size();
		boolean newBuf = false;
		if (buffer == null) {
			buffer = allocate(size);
			newBuf = true;
		}

		mLiteral.serialize(buffer);
		mResultType.serialize(buffer);
		mEvaluated.serialize(buffer);
		mResult.serialize(buffer);

		if (newBuf)
			buffer.flip();

		return buffer;
	}

	/**
	 * Consumes every remaining entry. A repeated ID keeps the last value, and absent entries leave
	 * null, 0 or false.
	 */
	@Override
	public void deserialize(ByteBuffer buffer) {
		while (buffer.hasRemaining()) {
			IpcBuffer mBufItem = new IpcBuffer();
			mBufItem.deserialize(buffer);
			switch (mBufItem.getID()) {
			case CTMiItemLiteral:
				sLiteral = mBufItem.getDataAsString();
				break;
			case CTMiItemResultType:
				bResultType = mBufItem.getDataAsByte();
				break;
			case CTMiItemEvaluated:
				bEvaluated = mBufItem.getDataAsBool();
				break;
			case CTMiItemResult:
				sResult = mBufItem.getDataAsString();
				break;
			default:
				Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
				break;
			}
		}
	}
	
	/**
	 * Shows only decoded values, so for an item that has only been constructed it prints null, 0
	 * and false.
	 */
	@Override
	public String toString()
	{
		return "Literal=[" + sLiteral + "] Result Type=[" + bResultType + "]" +
				" Evaluated=[" + bEvaluated + "] Result=[" + sResult + "]";
	}
}
