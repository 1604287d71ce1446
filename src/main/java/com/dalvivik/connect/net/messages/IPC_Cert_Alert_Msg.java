/*
 * Carries a server certificate alert in both directions. An instance made with the no-argument
 * constructor is filled by deserialize. It walks the ID-tagged items that follow the header,
 * stores each recognised one in its field and parses the DER item into an X509Certificate; the
 * getters then return those values. An instance made with the two-argument constructor is an
 * acknowledgement that holds only the user's choice and a sync ID, and size and serialize write
 * just the header and that choice item. toString chooses its layout from the header's ack flag.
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

public class IPC_Cert_Alert_Msg extends IpcObject implements IIpcMessage
{
    private static final String TAG = "IPC_Cert_Alert_Msg";

    
    /**
     * Choice values that the acknowledgement constructor takes as certAccepted; they become the
     * data of the item tagged CTCertAcceptIDCertAccept.
     */
    public static final byte CTCertOptReject                  = 0;
    public static final byte CTCertOptAccept                  = 1;
    public static final byte CTCertOptAcceptAlways            = 2;

    /**
     * Wire IDs that tag each field. deserialize has cases for IDs 1 to 16 only; ID 17 is written
     * by the acknowledgement and never read back here.
     */
    private static final byte CTCertAcceptIDCertError         = 1;
    private static final byte CTCertAcceptIDSubjectCommonName = 2;
    private static final byte CTCertAcceptIDSubjectCountryName= 3;
    private static final byte CTCertAcceptIDSubjectStateName  = 4;
    private static final byte CTCertAcceptIDSubjectOrgName    = 5;
    private static final byte CTCertAcceptIDSubjectOrgUnitName= 6;
    private static final byte CTCertAcceptIDIssuerCommonName  = 7;
    private static final byte CTCertAcceptIDIssuerCountryName = 8;
    private static final byte CTCertAcceptIDIssuerStateName   = 9;
    private static final byte CTCertAcceptIDIssuerOrgName     = 10;
    private static final byte CTCertAcceptIDIssuerOrgUnitName = 11;
    private static final byte CTCertAcceptIDSerial            = 12;
    private static final byte CTCertAcceptIDFingerPrint       = 13;
    private static final byte CTCertAcceptIDNotBefore         = 14;
    private static final byte CTCertAcceptIDNotAfter          = 15;
    private static final byte CTCertAcceptIDX509CertDer       = 16;
    private static final byte CTCertAcceptIDCertAccept        = 17;

    private IpcHeader                       mGenericMsgHeader  = null;
    /**
     * Each parsed field keeps its default (0 or null) when the received message has no item with
     * the matching ID.
     */
    private long                            mCertError         = 0;
    private String                          mSubjectCommonName = null;
    private String                          mSubjectCountryName= null;
    private String                          mSubjectStateName  = null;
    private String                          mSubjectOrgName    = null;
    private String                          mSubjectOrgUnitName= null;
    private String                          mIssuerCommonName  = null;
    private String                          mIssuerCountryName = null;
    private String                          mIssuerStateName   = null;
    private String                          mIssuerOrgName     = null;
    private String                          mIssuerOrgUnitName = null;
    private String                          mSerial            = null;
    private String                          mFingerPrint       = null;
    private String                          mNotBefore         = null;
    private String                          mNotAfter          = null;
    private X509Certificate                 mX509Cert          = null;
    /**
     * Set only by the acknowledgement constructor. size and serialize read it with no null check,
     * so they need an instance built that way.
     */
    private IpcBuffer                       mCertAccept        = null;
    
    /**
     * Starts an empty, non-ack message for deserialize to fill.
     */
    public IPC_Cert_Alert_Msg()
    {
        init(false);
    }
    
    /**
     * Copies syncID into the header and wraps certAccepted, expected to be one of the CTCertOpt
     * constants, as the single body item.
     */
    public IPC_Cert_Alert_Msg(byte certAccepted, short syncID)
    {
        init(true);
        mCertAccept = new IpcBuffer(certAccepted, CTCertAcceptIDCertAccept);
        mGenericMsgHeader.setSyncID(syncID);
    }

    private void init(boolean isAck)
    {
        // Both constructors pass through here, so the header exists before anything else touches
        // it; the ack flag is what toString later checks.
        mGenericMsgHeader = new IpcHeader((byte) 4, isAck);
    }
    
    public long getCertError()
    {
        return mCertError;
    }

    public String getSubjectCommonName()
    {
        return mSubjectCommonName;
    }
    
    public String getSubjectCountryName()
    {
        return mSubjectCountryName;
    }
    
    public String getSubjectStateName()
    {
        return mSubjectStateName;
    }
    
    public String getSubjectOrgName()
    {
        return mSubjectOrgName;
    }
    
    public String getSubjectOrgUnitName()
    {
        return mSubjectOrgUnitName;
    }
    
    public String getIssuerCommonName()
    {
        return mIssuerCommonName;
    }
    
    public String getIssuerCountryName()
    {
        return mIssuerCountryName;
    }
    
    public String getIssuerStateName()
    {
        return mIssuerStateName;
    }
    
    public String getIssuerOrgName()
    {
        return mIssuerOrgName;
    }
    
    public String getIssuerOrgUnitName()
    {
        return mIssuerOrgUnitName;
    }
    
    public String getSerial()
    {
        return mSerial;
    }
    
    public String getFingerPrint()
    {
        return mFingerPrint;
    }
    
    public String getNotBefore()
    {
        return mNotBefore;
    }
    
    public String getNotAfter()
    {
        return mNotAfter;
    }
    
    public X509Certificate getX509Cert()
    {
        return mX509Cert;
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
        // Total wire length is the header plus the one choice item, the same two pieces that
        // serialize writes.
        return mGenericMsgHeader.size() + mCertAccept.size();
    }
    
    @Override
    public ByteBuffer serialize(ByteBuffer buffer)
    {
        int size = size();
        boolean newBuf = false;
        
        if (buffer == null)
        {
            // Only a freshly allocated buffer of exactly size() bytes is flipped for reading. A
            // caller-supplied buffer is written at its current position and left unflipped.
            buffer = allocate(size);
            newBuf = true;
        }
        
        // The packet size is set before the header is written, so the header carries the full
        // length, its own bytes included.
        mGenericMsgHeader.setPacketSize(size);
        mGenericMsgHeader.serialize(buffer);
        mCertAccept.serialize(buffer);
        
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
        
        // Number of item bytes after the header. Example: a packet size of 120 with a 12-byte
        // header gives 108, and the loop stops once item sizes add up to 108 or more, or the
        // buffer runs out.
        int bufSize = mGenericMsgHeader.getPacketSize() - mGenericMsgHeader.size();
        int readSize = 0;
        
        while (buffer.hasRemaining()  &&  readSize < bufSize)
        {
            IpcBuffer mBufItem = new IpcBuffer();
            mBufItem.deserialize(buffer);
            readSize += mBufItem.size();
            
            // A repeated ID overwrites the earlier value. Unknown IDs, including 17, are logged
            // and skipped; their bytes were already consumed by deserialize, so parsing continues
            // with the next item.
            switch (mBufItem.getID())
            {
                case CTCertAcceptIDCertError:
                    mCertError = mBufItem.getDataAsLong();
                    break;
    
                case CTCertAcceptIDSubjectCommonName:
                    mSubjectCommonName = mBufItem.getDataAsString();
                    break;
    
                case CTCertAcceptIDSubjectCountryName:
                    mSubjectCountryName = mBufItem.getDataAsString();
                    break;
    
                case CTCertAcceptIDSubjectStateName:
                    mSubjectStateName = mBufItem.getDataAsString();
                    break;
    
                case CTCertAcceptIDSubjectOrgName:
                    mSubjectOrgName = mBufItem.getDataAsString();
                    break;
    
                case CTCertAcceptIDSubjectOrgUnitName:
                    mSubjectOrgUnitName = mBufItem.getDataAsString();
                    break;
    
                case CTCertAcceptIDIssuerCommonName:
                    mIssuerCommonName = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDIssuerCountryName:
                    mIssuerCountryName = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDIssuerStateName:
                    mIssuerStateName = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDIssuerOrgName:
                    mIssuerOrgName = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDIssuerOrgUnitName:
                    mIssuerOrgUnitName = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDSerial:
                    mSerial = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDFingerPrint:
                    mFingerPrint = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDNotBefore:
                    mNotBefore = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDNotAfter:
                    mNotAfter = mBufItem.getDataAsString();
                    break;
                    
                case CTCertAcceptIDX509CertDer:
                    // The DER bytes are parsed as soon as the item arrives; a parse failure leaves
                    // mX509Cert as it was.
                    initX509Cert(mBufItem.getDataAsByteArray());
                    break;
                    
                default:
                    Logger.getInstance().logError(TAG, "UNKNOWN IPCBUFFER");
                    break;
            }
        }
    }
    
    /**
     * Decodes one X.509 certificate through the platform CertificateFactory. A
     * CertificateException is logged and not rethrown.
     */
    private void initX509Cert(byte[] x509CertByteArr)
    {
        try
        {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(x509CertByteArr);
            mX509Cert = (X509Certificate)certFactory.generateCertificate(in);

        }
        catch (CertificateException ce)
        {
            Logger.getInstance().logError(TAG, ce);
        }
    }
    
    @Override
    public String toString()
    {
        // Ack instances print only the choice item. Received alerts print every parsed string
        // field and the error code, but not the certificate object.
        if (mGenericMsgHeader.getIsAck() == true)
        {
            return mGenericMsgHeader.toString() + " | Cert Accept:[" + mCertAccept + "]";
        }
        return mGenericMsgHeader.toString() + 
               " | Cert Error:[" + mCertError +
               "] Sub Name:[" + mSubjectCommonName +
               "] Sub Country:[" + mSubjectCountryName +
               "] Sub State:[" + mSubjectStateName +
               "] Sub Org:[" + mSubjectOrgName +
               "] Sub Org Unit:[" + mSubjectOrgUnitName +
               "] Issuer Name:[" + mIssuerCommonName +
               "] Issuer Country:[" + mIssuerCountryName +
               "] Issuer State:[" + mIssuerStateName +
               "] Issuer Org:[" + mIssuerOrgName + 
               "] Issuer Org Unit:[" + mIssuerOrgUnitName +
               "] Serial:[" + mSerial +
               "] Finger Print:[" + mFingerPrint +
               "] Not Before:[" + mNotBefore +
               "] Not After:[" + mNotAfter + "]";
    }
}
