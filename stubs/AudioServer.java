// Audio server stand-in: a small working replacement for the HTTP audio server and the voice
// recording server that the applet and the sound library talk to. Not part of the product.
//   java stubs/AudioServer.java PORT DIR [VRSPORT ACCESSCODE]
// Each channel NAME is the file DIR/NAME.gsm (33-byte GSM frames). Every request line is printed.
//   POST /NAME          appends the body (Content-Length, or until the client closes) to NAME.gsm
//   GET /NAME           the whole NAME.gsm, or any other file in DIR; 404 when there is none
//   GET /NAME?stream    a live stream: a header, then the frames of NAME.gsm from its start, one
//                       per 20 ms, following the file as it grows
//   GET /NAME?pan=P     the same, each frame followed by the pan byte P
// On VRSPORT: a voice recording server. It reads byte 27, version 0 and a 64-byte access code,
// answers 60 and a status (0 ok, 1 bad magic, 2 bad version, 3 wrong code), then stores the frames
// (128, 33, 33 GSM bytes each) in DIR/vrs-N.gsm, up to the first that is not so framed.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

public class AudioServer {
	static File dir;

	public static void main(String[] args) throws IOException {
		dir = new File(args[1]);
		dir.mkdirs();
		ServerSocket http = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		if (args.length >= 4) {
			ServerSocket vrs = new ServerSocket(Integer.parseInt(args[2]), 50, InetAddress.getLoopbackAddress());
			byte[] code = args[3].getBytes(StandardCharsets.ISO_8859_1);
			accept(vrs, s -> vrs(s, code));
			System.out.println("voice recording server on port " + args[2]);
		}
		System.out.println("audio server on port " + args[0] + ", directory " + dir);
		System.out.flush();
		accept(http, AudioServer::http);
	}

	interface Handler { void handle(Socket s) throws IOException; }

	static void accept(ServerSocket server, Handler handler) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> {
						try (s) { handler.handle(s); } catch (IOException e) { }
					}).start();
				} catch (IOException e) { return; }
			}
		});
		t.start();
	}

	static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r') sb.append((char) c);
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	static void http(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		String request = line(in);
		if (request == null) return;
		System.out.println(request);
		System.out.flush();
		long length = -1;
		for (String h; (h = line(in)) != null && !h.isEmpty(); )
			if (h.toLowerCase().startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
		String[] parts = request.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
		String name = new File(URLDecoder.decode(target.replaceFirst("\\?.*", ""), "UTF-8")).getName();
		File channel = new File(dir, name + ".gsm");
		if (parts[0].equals("POST")) {
			try (FileOutputStream fo = new FileOutputStream(channel, true)) {
				byte[] buf = new byte[4096];
				for (long left = length < 0 ? Long.MAX_VALUE : length; left > 0; ) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) break;
					fo.write(buf, 0, n);
					fo.flush();
					left -= n;
				}
			}
			answer(out, "200 OK", "text/plain", "OK\n".getBytes());
		} else if (query != null && (query.equals("stream") || query.startsWith("pan="))) {
			stream(out, channel, query.startsWith("pan=") ? Byte.valueOf(Byte.parseByte(query.substring(4))) : null);
		} else {
			File f = channel.isFile() ? channel : new File(dir, name);
			if (name.isEmpty() || !f.isFile())
				answer(out, "404 Not Found", "text/plain", "not found\n".getBytes());
			else
				answer(out, "200 OK", f == channel ? "audio/gsm" : type(name), Files.readAllBytes(f.toPath()));
		}
	}

	static String type(String name) {
		return name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
	}

	static void answer(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	static void stream(OutputStream out, File channel, Byte pan) throws IOException {
		String header = "HTTP/1.0 200 OK\r\nContent-Type: audio/gsm\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n";
		out.write(header.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		byte[] frame = new byte[pan == null ? 33 : 34];
		if (pan != null) frame[33] = pan;
		long pos = 0, next = System.currentTimeMillis();
		while (true) {
			if (channel.length() >= pos + 33) {
				try (RandomAccessFile raf = new RandomAccessFile(channel, "r")) {
					raf.seek(pos);
					raf.readFully(frame, 0, 33);
				}
				pos += 33;
				out.write(frame);
				out.flush();
				next += 20;
				sleep(next - System.currentTimeMillis());
			} else {
				sleep(20);
				next = System.currentTimeMillis();
			}
		}
	}

	static void vrs(Socket s, byte[] code) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		OutputStream out = s.getOutputStream();
		int magic = in.read(), version = in.read();
		byte[] given = new byte[64];
		in.readFully(given);
		byte[] expected = new byte[64];
		System.arraycopy(code, 0, expected, 0, Math.min(code.length, 64));
		int status = magic != 27 ? 1 : version != 0 ? 2 : !java.util.Arrays.equals(given, expected) ? 3 : 0;
		System.out.println("VRS connection: status " + status);
		System.out.flush();
		out.write(new byte[] { 60, (byte) status });
		out.flush();
		if (status != 0) return;
		File f;
		synchronized (AudioServer.class) {
			int n = 0;
			while ((f = new File(dir, "vrs-" + n + ".gsm")).exists()) n++;
			f.createNewFile();
		}
		try (FileOutputStream fo = new FileOutputStream(f)) {
			byte[] gsm = new byte[33];
			while (in.read() == 128 && in.read() == 33) {
				in.readFully(gsm);
				fo.write(gsm);
				fo.flush();
			}
		} catch (EOFException e) { }
		System.out.println("VRS recording saved: " + f.getName() + " (" + f.length() + " bytes)");
		System.out.flush();
	}

	static void sleep(long ms) {
		if (ms <= 0) return;
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
