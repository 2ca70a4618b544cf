/*
 * Starts a server process from a Java source file on two free ports with a temporary directory and
 * an access code, waits for its startup line, then gathers its output on a background thread;
 * close destroys the process.
 */
package snd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// runs stubs/AudioServer.java on free localhost ports for a test, and keeps what it prints
public class AudioServerStub implements AutoCloseable
{
	public final int port;
	public final int vrsPort;
	public final File dir;
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final Process process;

	public AudioServerStub(String accessCode) throws IOException
	{
		port = FreePort();
		vrsPort = FreePort();
		dir = Files.createTempDirectory("audio").toFile();
		String java = System.getProperty("java.home") + "/bin/java";
		// Errors are merged into the output, so they reach log too.
		process = new ProcessBuilder(java, "stubs/AudioServer.java", "" + port, dir.getPath(), "" + vrsPort, accessCode)
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until a line starting with audio server, or the end of output; lines before it go
		// to log, that line does not.
		for(String line; (line = out.readLine()) != null && !line.startsWith("audio server"); )
			log.add(line);
		// Keeps reading until the stream ends, so later output still reaches log.
		new Thread(() -> {
			try
			{
				for(String line; (line = out.readLine()) != null; )
					log.add(line);
			}
			catch(IOException e) { }
		}).start();
	}

	public String Url(String path)
	{
		return "http://127.0.0.1:" + port + "/" + path;
	}

	private static int FreePort() throws IOException
	{
		try(ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	public void close()
	{
		process.destroy();
	}
}
