/*
 * Exchanges client-certificate requests and answers. A received request, built with the
 * no-argument constructor, is parsed by deserialize into a type item and a nested data item.
 * initBuiltInCerts unpacks that data into a CA name list, or initSystemCerts unpacks it into
 * IpcSystemClientCertItem entries, each list sized by a count item read before it. The other three
 * constructors build acknowledgements: a built-in certificate chain, a selected system-certificate
 * key, or a dialog result alone, each with the given sync ID. size and serialize cover only the
 * items the chosen constructor set, and the dialog result is written last.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcSystemClientCertItem;
import com.dalvivik.nixconnect.logging.Logger;

import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

public class IPC_ClientCert_Msg extends IpcObject implements IIpcMessage
{
    private static final String TAG = "IPC_ClientCert_Msg";
    
    /**
     * Values of the type item; they decide how deserialize unpacks the data item.
     */
    public static final byte CTClientCertIDTypeBuiltIn        = 1;
    public static final byte CTClientCertIDTypeSystem         = 2;

    /**
     * Top-level item IDs in a received request.
     */
    private static final byte CTClientCertIpcIDType           = 1;
    private static final byte CTClientCertIpcIDData           = 2;

    /**
     * IDs used inside the built-in data item and in the built-in chain acknowledgement.
     */
    private static final byte CTBuiltInClientCertIDCaListCount= 1;
    private static final byte CTBuiltInClientCertIDCaList     = 2;
    private static final byte CTBuiltInClientCertIDX509Count  = 3;
    private static final byte CTBuiltInClientCertIDX509Chain  = 4;
    private static final byte CTBuiltInClientCertIDDlgResult  = 5;

    /**
     * IDs used inside the system data item and in the system-certificate acknowledgement.
     */
    private static final byte CTSystemClientCertIDCount       = 1;
    private static final byte CTSystemClientCertIDList        = 2;
    private static final byte CTSystemClientCertIDSelectedCert= 3;
    private static final byte CTSystemClientCertIDDlgResult   = 4;
    
    private IpcHeader mGenericMsgHeader  = null;
    private byte mCertType               = 0;
    /**
     * Counts must be parsed before their lists, because initCaList and initSystemClientCertList
     * size their arrays from these fields.
     */
    private byte mCaListCount            = 0;
    private String [] mCaList            = null;
    /**
     * Acknowledgement items. Each stays null unless the constructor used sets it, and size and
     * serialize skip the null ones.
     */
    private IpcBuffer mX509Count         = null;
    private IpcBuffer mX509Chain         = null;
    private IpcBuffer mDlgResult         = null;
    
    private byte mSystemClientCertCount              = 0;
    private IpcSystemClientCertItem[] mSystemClientCertList = null;
    private IpcBuffer mSelectedCert                         = null;

    public IPC_ClientCert_Msg()
    {
        init(false);
    }
    
    /**
     * Built-in answer. The count item takes chain.length cast to byte, so only the low 8 bits are
     * kept; a chain of 300 would be sent as 44.
     */
    public IPC_ClientCert_Msg(Certificate[] chain, long dlgResult, short syncID)
    {
        init(true);
        
        mX509Count = new IpcBuffer((byte)chain.length, CTBuiltInClientCertIDX509Count);
        IpcBuffer buff[] = new IpcBuffer[chain.length];
        int len = 0;
        
        // Each encoded certificate is wrapped in its own buffer and packed into the chain item
        for (int i = 0; i < chain.length; i++)
        {
            try
            {
                // Inner items use ID 0. If encoding a certificate throws, the exception is
                // swallowed and no size for that certificate is added to len.
                buff[i] = new IpcBuffer(chain[i].getEncoded(), 0);
                len += buff[i].size();
            }
            catch (CertificateEncodingException cee) {}
        }

        // The inner items are written back to back into one buffer of the summed length, and its
        // backing array becomes the data of the chain item.
        ByteBuffer bbuf = IpcObject.allocate(len);
        
        for (int i = 0; i < chain.length; i++)
        {
            buff[i].serialize(bbuf);
        }
        
        mX509Chain = new IpcBuffer(bbuf.array(), CTBuiltInClientCertIDX509Chain);
        mDlgResult = new IpcBuffer(dlgResult, CTBuiltInClientCertIDDlgResult);
        
        mGenericMsgHeader.setSyncID(syncID);
    }
    
    /**
     * System answer. key identifies the selected certificate, and the result uses the system
     * dialog-result ID.
     */
    public IPC_ClientCert_Msg(byte[] key, long dlgResult, short syncID)
    {
        init(true);
        mSelectedCert = new IpcBuffer(key, CTSystemClientCertIDSelectedCert);
        mDlgResult = new IpcBuffer(dlgResult, CTSystemClientCertIDDlgResult);
        mGenericMsgHeader.setSyncID(syncID);
    }
    
    /**
     * Result-only answer, which reuses the built-in dialog-result ID.
     */
    public IPC_ClientCert_Msg(long dlgResult, short syncID)
    {
        init(true);
        mDlgResult = new IpcBuffer(dlgResult, CTBuiltInClientCertIDDlgResult);
        mGenericMsgHeader.setSyncID(syncID);
    }
    
    private void init(boolean isAck)
    {
        // Creates the header first so that each constructor can then set its sync ID.
        mGenericMsgHeader = new IpcHeader((byte) 7, isAck);
    }
    
    public byte getCertType()
    {
        return mCertType;
    }
    
    public byte getCaListCount()
    {
        return mCaListCount;
    }
    
    public String[] getCaList()
    {
        return mCaList;
    }
    
    public byte getSystemClientCertCount()
    {
        return mSystemClientCertCount;
    }
    
    public IpcSystemClientCertItem[] getSystemClientCertList()
    {
        return mSystemClientCertList;
    }
    
    @Override
    public byte getMessageType()
    {
        return mGenericMsgHeader.getMessageType();
    }

    @Override
    public short getSyncID()
    {
        return mGenericMsgHeader.getSyncID();
    }
    
    @Override
    public int size()
    {
        // mDlgResult is counted without a null check, so this applies to acknowledgement
        // instances. Optional items add their sizes only when set, matching exactly what serialize
        // writes.
        int size = mGenericMsgHeader.size() + mDlgResult.size();
        if (mX509Count != null)
        {
            size += mX509Count.size();
        }
        if (mX509Chain != null)
        {
            size += mX509Chain.size();
        }
        if (mSelectedCert != null)
        {
            size += mSelectedCert.size();
        }
        
        return size;
    }
    
    @Override
    public ByteBuffer serialize(ByteBuffer buffer)
    {
        int size = size();
        
        boolean newBuf = false;
        
        if (buffer == null)
        {
            buffer = allocate(size);
            newBuf = true;
        }
        
        // Set before the header is written, so the stored length covers the header and every item
        // that is present.
        mGenericMsgHeader.setPacketSize(size);
        
        mGenericMsgHeader.serialize(buffer);
        
        if (mX509Count != null)
        {
            mX509Count.serialize(buffer);
        }
        if (mX509Chain != null)
        {
            mX509Chain.serialize(buffer);
        }
        if (mSelectedCert != null)
        {
            mSelectedCert.serialize(buffer);
        }
        
        // The dialog result always comes after whichever optional items are present.
        mDlgResult.serialize(buffer);
        
        if (newBuf)
        {
            buffer.flip();
        }
        
        return buffer;
    }

    @Override
    public void deserialize(ByteBuffer buffer)
    {
        mGenericMsgHeader.deserialize(buffer);
        
        // Item bytes after the header. Reading stops once this many have been consumed or the
        // buffer is empty.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
        int readSize = 0;
        
        while (buffer.hasRemaining()  &&  readSize < bufSize)
        {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            readSize += mBufItem.size();
            
            switch (mBufItem.getID())
            {
                case CTClientCertIpcIDType:
                    mCertType = mBufItem.getDataAsByte();
                    break;
                    
                case CTClientCertIpcIDData:
                    // The data item is decoded according to the type read before it. If no type
                    // item has arrived yet, or it holds another value, the data is dropped without
                    // a log entry.
                    if (mCertType == CTClientCertIDTypeBuiltIn)
                    {
                        initBuiltInCerts(mBufItem.getDataAsByteArray());
                    }
                    else if (mCertType == CTClientCertIDTypeSystem)
                    {
                        initSystemCerts(mBufItem.getDataAsByteArray());
                    }
                    break;
                    
                default:
                    Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
                    break;
            }
        }
    }
    
    private void initBuiltInCerts(byte[] builtInByteArr)
    {
        // The nested bytes are copied into a fresh buffer and flipped so that items are read from
        // the start. Unlike deserialize, this loop runs until every byte is used.
        ByteBuffer builtInBuf = allocate(builtInByteArr.length);
        builtInBuf.put(builtInByteArr);
        builtInBuf.flip();
        
        while (builtInBuf.hasRemaining())
        {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(builtInBuf);
            
            switch (mBufItem.getID())
            {
                case CTBuiltInClientCertIDCaListCount:
                    mCaListCount = mBufItem.getDataAsByte();
                    break;
                    
                case CTBuiltInClientCertIDCaList:
                    // Uses mCaListCount as it stands at this moment. Example: if the count item
                    // comes after the list, the count is still 0 and the result is an empty array.
                    initCaList(mBufItem.getDataAsByteArray());
                    break;
                    
                default:
                    Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
                    break;
            }
        }      
    }
    
    private void initSystemCerts(byte[] systemByteArr)
    {
        // Same unpacking as initBuiltInCerts, using the system count and list IDs.
        ByteBuffer systemBuf = allocate(systemByteArr.length);
        systemBuf.put(systemByteArr);
        systemBuf.flip();
        
        while (systemBuf.hasRemaining())
        {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(systemBuf);
            
            switch (mBufItem.getID())
            {
                case CTSystemClientCertIDCount:
                    mSystemClientCertCount = mBufItem.getDataAsByte();
                    break;
                    
                case CTSystemClientCertIDList:
                    initSystemClientCertList(mBufItem.getDataAsByteArray());
                    break;
                    
                default:
                    Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
                    break;
            }
        }      
    }
    
    private void initCaList(byte[] caListByteArr)
    {
        ByteBuffer caListBuf = allocate(caListByteArr.length);
        caListBuf.put(caListByteArr);
        caListBuf.flip();
        
        // Exactly mCaListCount entries are read; a count of 0 gives an empty array. Negative counts
        // (byte values above 127) and counts larger than the byte array give an empty list.
        if (mCaListCount < 0 || mCaListCount > caListByteArr.length)
        {
            Logger.getInstance().logError(TAG, "INVALID CA LIST COUNT");
            mCaList = new String[0];
            return;
        }
        mCaList = new String[mCaListCount];
        
        // Entries are read one after another from caListBuf, each as a single string item.
        for (int i = 0; i < mCaListCount; i++)
        {
            IpcBuffer buf = new IpcBuffer();
            buf.deserialize(caListBuf);
            mCaList[i] = buf.getDataAsString();
        }
    }
    
    private void initSystemClientCertList(byte[] certListByteArr)
    {
        ByteBuffer certListBuf = allocate(certListByteArr.length);
        certListBuf.put(certListByteArr);
        certListBuf.flip();
        
        if (mSystemClientCertCount < 0 || mSystemClientCertCount > certListByteArr.length)
        {
            Logger.getInstance().logError(TAG, "INVALID CLIENT CERT COUNT");
            mSystemClientCertList = new IpcSystemClientCertItem[0];
            return;
        }
        // Example: a count of 2 reads two outer items, and each one wraps one serialized
        // IpcSystemClientCertItem.
        mSystemClientCertList = new IpcSystemClientCertItem[mSystemClientCertCount];
        
        for (int i = 0; i < mSystemClientCertCount; i++)
        {
            IpcBuffer certItem = new IpcBuffer();
            certItem.deserialize(certListBuf);
            
            byte[] certItemByteArr = certItem.getDataAsByteArray();
            // Only getDataLength bytes of the item's array are copied into a buffer of that exact
            // size. After the flip, the item object parses it from position 0.
            ByteBuffer certItemBuf = allocate(certItem.getDataLength());
            certItemBuf.put(certItemByteArr, 0, certItem.getDataLength());
            certItemBuf.flip();
            
            mSystemClientCertList[i] = new IpcSystemClientCertItem();
            mSystemClientCertList[i].deserialize(certItemBuf);
        }
    }
    
    @Override
    public String toString()
    {
        // Acks print the outgoing items. Received requests print the parsed type, the counts and
        // both lists.
        if (mGenericMsgHeader.getIsAck() == true)
        {
            return mGenericMsgHeader.toString() + " | X509 Count:[" + mX509Count +
                    "] X509 Chain:[" + mX509Chain + 
                    "] Selected Cert:[" + mSelectedCert +
                    "] Dlg Result:[" + mDlgResult + "]";
        }
        return mGenericMsgHeader.toString() + 
                " | Type:[" + mCertType +
                "] CA Count:[" + mCaListCount +
                "] CA List:[" + Arrays.toString(mCaList) + 
                "] SystemClientCert Count:[" + mSystemClientCertCount +
                "] SystemClientCert List:[" + Arrays.toString(mSystemClientCertList) + "]";
    }
}
