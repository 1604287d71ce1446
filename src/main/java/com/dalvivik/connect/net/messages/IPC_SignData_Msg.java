/*
 * Parses a signing request and builds its reply. deserialize reads the header, then tagged items
 * for an X.509 certificate, a padding byte and the data to sign; the getters return these. The
 * three-argument constructor builds an ack header with a caller-given sync ID and two reply items,
 * the signed bytes and a dialog result, which are the only items size() and serialize() write.
 * Request fields and reply items are kept apart, so one instance carries either the parsed request
 * or the reply to send.
 */
package com.dalvivik.connect.net.messages;

import com.dalvivik.connect.net.messages.common.IIpcMessage;
import com.dalvivik.connect.net.messages.common.IpcBuffer;
import com.dalvivik.connect.net.messages.common.IpcHeader;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.nixconnect.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class IPC_SignData_Msg extends IpcObject implements IIpcMessage {
    private static final String TAG = "IPC_SignData_Msg";

    /**
     * Padding codes that can arrive in the padding item; deserialize stores the raw byte in
     * mPadding without checking it against these.
     */
    public static final byte CTSignRSAPKCS1Padding = 0x01;
    public static final byte CTSignRSASSLV23Padding = 0x02;
    public static final byte CTSignRSANOPadding = 0x03;
    public static final byte CTSignRSASPKCS1OAEPPadding = 0x04;
    public static final byte CTSignRSAX931Padding = 0x05;
    public static final byte CTSignRSASPKCS1PSSPadding = 0x06;

    public static final String CTSignKeyTypeRSA = "RSA";
    public static final String CTSignKeyTypeEC = "EC";
    public static final String CTSignKeyTypeECDSA = "ECDSA";

    /**
     * The first three tags appear in incoming requests; the last two are written in the reply.
     */
    private static final byte CTSignDataIDX509Cert = 0x01;
    private static final byte CTSignDataIDPadding = 0x02;
    private static final byte CTSignDataIDSignData = 0x03;
    private static final byte CTSignDataIDSignedData = 0x04;
    private static final byte CTSignDataIDDlgResult = 0x05;

    private IpcHeader mGenericMsgHeader;

    /**
     * Set by deserialize; the IpcBuffer fields below are set only by the reply constructor.
     */
    private X509Certificate mX509Cert = null;
    private byte mPadding = 0x00;
    private byte[] mSignData = null;
    private IpcBuffer mSignedData = null;
    private IpcBuffer mDlgResult = null;

    public IPC_SignData_Msg() {
        mGenericMsgHeader = null;
        init(false);
    }

    /**
     * init(true) marks the header as an ack, and setSyncID has to come after init because init
     * replaces the header.
     */
    public IPC_SignData_Msg(byte[] signedData, long dlgResult, short syncID) {
        mGenericMsgHeader = null;
        init(true);

        mSignedData = new IpcBuffer(signedData, CTSignDataIDSignedData);
        // The long dialog result is wrapped as its own tagged item.
        mDlgResult = new IpcBuffer(dlgResult, CTSignDataIDDlgResult);
        mGenericMsgHeader.setSyncID(syncID);
    }

    private void init(boolean isAck) {
        mGenericMsgHeader = new IpcHeader((byte) 8, isAck);
    }

    public X509Certificate getX509Cert() {
        return mX509Cert;
    }

    public byte getPadding() {
        return mPadding;
    }

    public byte[] getSignData() {
        return mSignData;
    }

    /**
     * @return byte Message Type
     */
    public byte getMessageType() {
        return mGenericMsgHeader.getMessageType();
    }

    @Override
    public short getSyncID() {
        return mGenericMsgHeader.getSyncID();
    }

    /**
     * @return int Size of object
     */
    public int size() {
        // Counts only the header and the two reply items.
        return mGenericMsgHeader.size() + mSignedData.size() + mDlgResult.size();
    }

    /**
     * @return ByteBuffer The serialized object
     */
    public ByteBuffer serialize(ByteBuffer buffer) {
        int size = size();

        // A null buffer is replaced by a new one of this size, flipped after writing; a caller's
        // buffer is written at its position and left unflipped.
        boolean newBuf = false;
        if (buffer == null) {
            buffer = IpcObject.allocate(size);
            newBuf = true;
        }

        // The header is stamped with the total size before it is written.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);

        // Signed data is written before the dialog result.
        mSignedData.serialize(buffer);
        mDlgResult.serialize(buffer);

        if (newBuf) {
            buffer.flip();
        }

        return buffer;
    }

    /**
     * @param buffer The serialized object
     */
    public void deserialize(ByteBuffer buffer) {
        IpcBuffer mBufItem;
        mGenericMsgHeader.deserialize(buffer);

        // The loop reads items until the body length from the header is consumed or the buffer
        // runs out; a packet size of 60 with a 10-byte header stops after 50 bytes of items.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
        int readSize = 0;
        while (buffer.hasRemaining() && (readSize < bufSize)) {
            mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            // Each item's full size is added, so the loop ends once the total reaches or passes
            // the body length.
            readSize += mBufItem.size();

            switch (mBufItem.getID()) {
                case CTSignDataIDX509Cert: {
                    // The certificate bytes are parsed right away into an X509Certificate object.
                    initX509Cert(mBufItem.getDataAsByteArray());
                    break;
                }
                case CTSignDataIDPadding: {
                    mPadding = mBufItem.getDataAsByte();
                    break;
                }
                case CTSignDataIDSignData: {
                    mSignData = mBufItem.getDataAsByteArray();
                    break;
                }
                // Unknown tags are logged and skipped, and parsing goes on because the item was
                // already read.
                default: {
                    Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
                    break;
                }
            }
        }
    }

    /**
     * Uses the standard X.509 CertificateFactory, which accepts DER or PEM input; on
     * CertificateException the error is logged and mX509Cert keeps its earlier value, which is
     * null for a new instance.
     */
    private void initX509Cert(byte[] x509CertByteArr) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(x509CertByteArr);
            mX509Cert = (X509Certificate) certFactory.generateCertificate(in);
        } catch (CertificateException ce) {
            Logger.getInstance().logError(TAG, ce);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The ack form shows the dialog result and the signed-data length, and the request form
        // shows the padding and the data length but never the data itself.
        if (mGenericMsgHeader.getIsAck()) {
            return mGenericMsgHeader.toString() + " | Dlg Result:[" + mDlgResult + "] Signed Data Length:[" + ((mSignedData != null) ? mSignedData.getDataLength() : 0) + "]";
        }
        return mGenericMsgHeader.toString() + " | Padding:[" + mPadding + "] Sign Data Length:[" + ((mSignData != null) ? mSignData.length : 0) + "]";
    }

}
