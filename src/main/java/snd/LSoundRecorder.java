package snd;

import gen.LJavaVersion;
import gen.LThread;
import gen.LThreadQueuedNotify;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.tritonus.sampled.convert.SampleRateConversionProvider;

// Class to handle the recording of audio data from the soundcard.
public class LSoundRecorder extends LThread implements LSoundRecorderNotify
{
    // for testing the sample rate conversion path on a PC with a nonstandard source sample rate
    private final static float TEST_SAMPLE_RATE = 19000.1f;
    private final static boolean TESTING_BAD_SAMPLE_RATE_ON_PC = false;

    // max samples per capture buffer
    public static final int LS_MAXAUDBUF = 8192;

    private TargetDataLine line = null;
    private LSoundSink lss = null;
    private int iSampleRate = 44100;
    private int sPosition = 0;
    private boolean bSendKeepAlives; // if true, then send zeros through when muted, if false, do nothing
    private long lMutedLastKeepAlive; // time last keepalive was sent

    private LSoundRecorderNotify srNotify = this; // callback may be set to a different object, otherwise it's a dummy object

    private LSoundRecorderEventHandler sreh = new LSoundRecorderEventHandler(this);
    private boolean bIsRecording = false;
    private boolean bNotifyTimeLevel = false;
    private boolean bSampleRateAdjusted = false;

    private boolean bJava13, bJavaPre142;
    private LDBMC db = new LDBMC(1);

    private boolean bMuted = false; // if true, no data is sent until unmuted.


    // ctor
    public LSoundRecorder()
    {
        this(false);
    }

    // ctor
    public LSoundRecorder( boolean _bSendKeepAlives )
    {
        lMutedLastKeepAlive = System.currentTimeMillis();
        bSendKeepAlives = _bSendKeepAlives;
        bJava13 = false;
        bJavaPre142 = false;
        if( !LJavaVersion.isVersionLessThan("1.3.0") )
        {
            if( LJavaVersion.isVersionLessThan("1.4.0") )
            {
                bJava13 = true;
                bJavaPre142 = true;
            }
            else if( LJavaVersion.isVersionLessThan("1.4.2") )
            {
                bJavaPre142 = true;
            }
        }
    }


    public void SetNotify( LSoundRecorderNotify srn )
    {
        srNotify = srn;
    }


    // Given a LSoundSink, this searches the capture formats for a sample rate above the SoundSink's
    // sample rate that can be opened.  If one is found, returns the opened TargetDataLine.
    // If not, returns null.
    // This function also adjusts the sample rate of this object.
    public TargetDataLine FindValidSampleRate( LSoundSink lss )
    {
        int chans = lss.GetChannels();

        // 0.  Get the line from javasound
        Vector vFormats = new Vector();
        Line.Info[] linfs = AudioSystem.getTargetLineInfo( new Line.Info(TargetDataLine.class) );

        // 1.  Get all valid sample rate choices
        for( int i=0; i<linfs.length; i++ )
        {
            if( linfs[i] instanceof DataLine.Info )
            {
                AudioFormat afs[] = ((DataLine.Info)linfs[i]).getFormats();
                for( int j=0; j<afs.length; j++ )
                {
                    if(

                        afs[j].getChannels() == chans &&
                        afs[j].getSampleSizeInBits() == 16 &&
                        afs[j].isBigEndian() == true &&
                        afs[j].getEncoding() == AudioFormat.Encoding.PCM_SIGNED

                    )
                    {
                        vFormats.add( afs[j] );
                    }
                }
            }
        }

        TargetDataLine _line = null;
        AudioFormat afs = null;
        float fSoundSinkSampleRate = lss.GetSampleRate();
        float fChosenSampleRate = 0;


        // Handle a paricular JVM version problem
        if( bJava13 )
        { // under java 1.3.x only accept rates of 44100 and above
            fSoundSinkSampleRate = 44099.9f;
        }


        // 2. Burn through the sample rate choices until we find one that works
        for( int i=0; i<vFormats.size(); i++ )
        {
            if( bJavaPre142 && _line != null )
            {
                _line = null;
            }
            AudioFormat afTmp = (AudioFormat)vFormats.elementAt( i );

            if( afTmp.getSampleRate() > fSoundSinkSampleRate )
            {
                afs = new AudioFormat(afTmp.getSampleRate(), 16, lss.GetChannels(), true, true);
                DataLine.Info info = new DataLine.Info( TargetDataLine.class, afs );

                try
                {
                    // before java 1.4.2 an existing line is restarted instead of reopened
                    if( bJavaPre142 && _line != null )
                    {
                        _line.start();
                    }
                    else
                    {
                        _line = (TargetDataLine)AudioSystem.getLine(info);
                        _line.open( afs );
                    }
                }
                catch( IllegalArgumentException ex )
                {
                    continue; // try again
                }
                catch( LineUnavailableException ex )
                {
                    continue; // try again
                }
                catch( Exception ex )
                {
                    continue; // try again
                }
                // if we get here, then opening the line was successful
                iSampleRate = (int)afTmp.getSampleRate();
                bSampleRateAdjusted = true;
                return _line;
            }
        }
        return null;
    }


    // dereference the notify thingy
    public void InvalidateNotify()
    {
        srNotify = this;
    }


    // true if recording
    public boolean IsRecording()
    {
        return bIsRecording;
    }


    // true if stopped
    public boolean IsStopped()
    {
        return !bIsRecording;
    }


    // begin recording to a lss
    public boolean Start( LSoundSink _lss )
    {
        Stop();  // just in case, cleanup previous state
        lss = _lss;
        iSampleRate = lss.GetSampleRate();
        bSampleRateAdjusted = false; // a fallback rate of an earlier session is not kept

        if( bJava13 )
        { // under java 1.3.x record at 44100 hz and use sample rate conversion
            iSampleRate = 44100;
            bSampleRateAdjusted = true;
        }

        sPosition = lss.GetPositionSample();
        AudioFormat format = new AudioFormat(iSampleRate, 16, lss.GetChannels(), true, true);

        DataLine.Info info = new DataLine.Info( TargetDataLine.class, format );

        try
        {
            if( bJavaPre142 && line != null )
            {
                // before java 1.4.2 an existing line is restarted instead of reopened
                line.start();
            }
            else
            {
                line = (TargetDataLine)AudioSystem.getLine(info);
                line.open( format );
            }
        }
        // the sink's sample rate is not supported, look for another one
        catch( IllegalArgumentException ex )
        {
            line = FindValidSampleRate( lss ); // get lss object's sample rate
            if( line == null ) // if a valid sample rate is not found, return with an error, we can't do anything here.
            {
                return false;
            }
        }
        catch( LineUnavailableException ex )
        {
            return false;
        }
        catch( Exception ex )
        {
            return false;
        }


        StartHigh();
        bIsRecording = true;
        srNotify.srntfRecord( sPosition );
        return true;
    }


    // terminate a recording session
    public void Stop()
    {
        InterruptThreadSoon();
        if( bJavaPre142 )
        {
            if( line != null )
            {
                line.stop();
            }
        }
        else
        {
            if( line != null )
            {
                line.close();
            }
        }
        InterruptThreadNow();

        if( lss != null )
        {
            lss.Close();
        }

        lss = null;
        line = null;
        bNotifyTimeLevel = false;
        bIsRecording = false;
        sPosition = 0;
        srNotify.srntfStop( 0 );
    }


    // capture loop: reads from the line and writes to the sink until interrupted
    @Override
    public void ThreadFunction()
    {
        AudioInputStream is = null;
        line.start();

        // if necessary, treat the TargetDataLine as a stream, and also use a SampleRateConversionProvider SRC it accordingly.
        if( bSampleRateAdjusted )
        {
            // desiredformat is the capture format of the line
            AudioFormat desiredformat = new AudioFormat( iSampleRate, 16, lss.GetChannels(), true, true );
            // destformat is the same format resampled to the sink's sample rate
            AudioFormat destformat = new AudioFormat(
                desiredformat.getEncoding(),
                lss.GetSampleRate(),
                desiredformat.getSampleSizeInBits(),
                desiredformat.getChannels(),
                desiredformat.getFrameSize(),
                lss.GetSampleRate(),
                desiredformat.isBigEndian()
            );
            iSampleRate = lss.GetSampleRate(); // convert to the sink's rate so the next section of code works as expected
            AudioInputStream ais = new AudioInputStream( line );
            is = new SampleRateConversionProvider().getAudioInputStream( destformat, ais );
        }

        // calc the samples we're going to do at a time
        int msPerFrame = 100;
        if( lss.IsStreaming() )
        {
            msPerFrame = 20;
        }
        int iSamplesPerFrame = iSampleRate / (1000 / msPerFrame );

        // limit the max size of transmissions
        if( iSamplesPerFrame > LS_MAXAUDBUF )
        {
            iSamplesPerFrame = LS_MAXAUDBUF;
        }

        byte xferBuffer[] = new byte[iSamplesPerFrame*2];
        short shortxferBuffer[] = new short[iSamplesPerFrame];

        while( !IsInterrupted() )
        {
            int nSize = 0;

            // read the buffer
            if( bSampleRateAdjusted )
            {
                try
                {
                    nSize = is.read( xferBuffer , 0, iSamplesPerFrame*2 );
                }
                catch( IOException ex )
                {
                }
            }
            else
            {
                nSize = line.read( xferBuffer, 0, iSamplesPerFrame*2 );
            }
            int nSamples = nSize / 2;

            // get the max for notification
            LSoundBase.ByteArray2ShortArray( xferBuffer, shortxferBuffer, nSamples );
            if( !bMuted )
            {
                lss.Write( shortxferBuffer, 0, nSamples );
            }
            else
            {
                // if muted, send zeros at appropriate times
                if( bSendKeepAlives && (lMutedLastKeepAlive + 1000) < System.currentTimeMillis() )
                {
                    for( int i=0; i<nSamples; i++ )
                    {
                        shortxferBuffer[i] = 0;
                    }
                    lss.Write( shortxferBuffer, 0, nSamples );
                    lMutedLastKeepAlive = System.currentTimeMillis();
                }
            }
            short sLevel = LSoundBase.GetBufferPeak( shortxferBuffer, 0, nSamples );
            if( bMuted )
            {
                sLevel = 0; // level shown is cleared when muted
            }
            db.opindex( 0 ).SetLinShort( sLevel );
            sPosition = lss.GetPositionSample();
            bNotifyTimeLevel = true;
            sreh.PostQueueNotify();
        }

        // release the thread
        line.stop();
    }


    // event notifier forwarding function
    public void EvNotify()
    {
        if( bNotifyTimeLevel )
        {
            bNotifyTimeLevel = false;
            LSoundTime st = new LSoundTime( sPosition, iSampleRate );
            srNotify.srntfTime( st, 0 );
            srNotify.srntfLevel( db, 0 );
        }
    }


    // dummy notifier
    public void srntfRecord( int sPosition ){}

    // dummy notifier
    public void srntfStop( int dwContext ){}

    // dummy notifier
    public void srntfTime( LSoundTime st, int dwContext ){}

    // dummy notifier
    public void srntfLevel( LDBMC db, int dwContext ){}


    // inner class to handle events
    class LSoundRecorderEventHandler extends LThreadQueuedNotify
    {
        private final LSoundRecorder sr;

        public LSoundRecorderEventHandler( LSoundRecorder lsr )
        {
            sr = lsr;
        }

        public void EvNotify()
        {
            sr.EvNotify();
        }

    }


    // mutes this channel.  ie. nothing is sent out until Unmute() is called.  can be called multiple times to no effect.
    public void Mute()
    {
        bMuted = true;
    }


    // unmutes a channel if it is muted.  can be called multiple times to no effect.
    public void Unmute()
    {
        bMuted = false;
    }


    // returns if this object is muted or not
    public boolean IsMuted()
    {
        return bMuted;
    }

}
