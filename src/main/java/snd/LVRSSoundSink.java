package snd;

import gen.LJavaVersion;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

import snd.gsm.LGSMEncoder;

public class LVRSSoundSink extends LSoundSink
{
    private final int LVOIPRECORD_HDR_MAGIC = 27;
    private final int LVOIPRECORD_HDR_VERSION = 0;
    private final int LVOIPRECORD_REPLY_MAGIC = 60;
    private final int LVOIPRECORD_REPLY_OK = 0;
    private final int LVOIPRECORD_REPLY_CORRUPT = 1;
    private final int LVOIPRECORD_REPLY_VERSIONFAIL = 2;
    private final int LVOIPRECORD_REPLY_ACCESSFAIL = 3;
    private final int LVOIPRECORD_FRAMEGSM = 128;
    private final int LVOIPRECORD_FRAMEDATASTRING = 255;

    private byte result[];
    private int iSourcePosition;

    private LGSMEncoder encoder;
    private OutputStream os;
    private InputStream is;
    private short src[];
    private Socket s;

    boolean bAccessCodeFail = false;

    public LVRSSoundSink( String stURL, String stAccessCode )
    {
        super(8000, 1);

        stURL = stURL.trim();

        if( stURL.indexOf("http://") > -1 )
        {
            stURL = stURL.substring( 7 );
        }

        // parse the address
        int iColon = stURL.indexOf(":");
        int iSlash = stURL.indexOf("/");
        if( iSlash == -1 )
        {
            iSlash = stURL.length(); // host or host:port alone
        }

        String stSubURL = stURL.substring(0, iSlash);
        int iPort = 4080;

        if( iColon == -1 )
        {
            iPort = 4080;
        }
        else
        {
            String stPort = stURL.substring(1+iColon, iSlash);
            iPort = Integer.parseInt( stPort );
        }

        // without a port the host runs up to the slash
        String stIP = ( iColon == -1 ) ? stSubURL : stURL.substring(0, iColon);

        // open it
        try
        {
            // connect
            s = new Socket( stIP, iPort );
            s.setTcpNoDelay( true );
            s.setSoTimeout( 10000 );

            // set the traffic class (java 1.4.0+ only, not on Mac)
            String stOSName = System.getProperty( "os.name" );
            if( LJavaVersion.isVersionAtLeast("1.4.0") && !stOSName.startsWith("Mac") )
            {
                s.setTrafficClass( 0x10 );
            }

            // set up in and out streams
            os = s.getOutputStream();
            is = s.getInputStream();

            // send headers

            byte[] communicationData = stAccessCode.getBytes();
            byte[] accessCodeData = new byte[64];

            for( int i=0; i<accessCodeData.length; i++ )
            {
                accessCodeData[i] = 0;
            }
            for( int i=0; i<communicationData.length; i++ )
            {
                accessCodeData[i] = communicationData[i];
            }

            os.write( LVOIPRECORD_HDR_MAGIC );
            os.write( LVOIPRECORD_HDR_VERSION );
            os.write( accessCodeData );
            byte[] serverReply = new byte[2];

            // read the two-byte server reply, however the socket delivers it
            new DataInputStream( is ).readFully( serverReply );

            s.shutdownInput();

            if( serverReply[0] != LVOIPRECORD_REPLY_MAGIC )
            {
                throw new Exception( "MAGIC constant was not the first byte read." );
            }

            if( serverReply[1] != LVOIPRECORD_REPLY_OK )
            {
                if( serverReply[1] == LVOIPRECORD_REPLY_CORRUPT )
                {
                    throw new Exception( "Unknown error!  Possible magic number mismatch." );
                }

                if( serverReply[1] == LVOIPRECORD_REPLY_VERSIONFAIL )
                {
                    throw new Exception( "Version mismatch." );
                }

                if( serverReply[1] == LVOIPRECORD_REPLY_ACCESSFAIL )
                {
                    bAccessCodeFail = true;
                    throw new Exception( "Invalid access code." );
                }

                throw new Exception( "Unrecognized second return byte: " + serverReply[1] );
            }

        }
        catch( ConnectException ex )
        {
            s = null;
            return;
        }
        catch( UnknownHostException ex )
        {
            s = null;
            return;
        }
        catch( IOException ex )
        {
            s = null;
            return;
        }
        catch( SecurityException ex )
        {
            s = null;
            return;
        }
        catch( Exception ex )
        {
            // the handshake failed: the connection is given up
            try { if( s != null ) s.close(); } catch( IOException ex2 ) { }
            s = null;
            return;
        }

        // if we are here, then we have a valid GSM stream
        encoder = new LGSMEncoder();

        src = new short[160];
        iSourcePosition = 0;
        result = new byte[33];
    }

    public boolean AccessCodeFailure()
    {
        return bAccessCodeFail;
    }

    @Override
    public void Write( short[] data, int offset, int count )
    {
        // return immediately if the connection could not be set up
        if( s == null )
        {
            return;
        }

        sPosition += count;
        int nLeftToRead;
        int lim =  offset + count;

        // encode entire frames
        while( (nLeftToRead=lim-offset) > 0 )
        {
            // we have the source data. can we write a gsm frame yet?
            int nReadFromData = 160 - iSourcePosition;
            if( nReadFromData > nLeftToRead ) nReadFromData = nLeftToRead;

            System.arraycopy( data, offset, src, iSourcePosition, nReadFromData );
            iSourcePosition += nReadFromData;

            if( iSourcePosition < 160 )
            {
                return; // we don't have a full gsm frame yet
            }

            offset += nReadFromData;

            // encode the full 160 sample frame to a 33 byte full-rate GSM frame
            encoder.encode( src, result );

            // send the frame
            try
            {
                os.write( LVOIPRECORD_FRAMEGSM );
                os.write( 33 ); // length, 33 bytes
                os.write( result );
                os.flush();
            }
            catch( IOException ex )
            {
            }

            iSourcePosition = 0;

        }
    }

    public void Close()
    {
        // write the final partial frame
        // writes data as though padded with zeroes to 160 shorts.
        if( iSourcePosition > 0 )
        {
            for( int i=iSourcePosition; i<160; i++ )
            {
                src[i] = 0;
            }
            // encode and send the partial frame, framed like every other
            encoder.encode( src, result );
            try
            {
                os.write( LVOIPRECORD_FRAMEGSM );
                os.write( 33 ); // length, 33 bytes
                os.write( result, 0, 33 );
            }
            catch( IOException ex )
            {
            }
        }

        iSourcePosition = 0;

        // close the stream and the socket
        try
        {
            if( os != null )
            {
                os.close();
            }
            if( s != null )
            {
                s.close();
            }
        }
        catch( IOException ex )
        {
        }

    }

    // true if the object is streaming
    public boolean IsStreaming()
    {
        return true;
    }

}
