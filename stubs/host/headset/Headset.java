// Stand-in for the Bluetooth headset on the other end of the serial (SPP) link. It keeps its own
// state (model, battery, volume, firmware, settings, a micro-SD card with songs in folders, a step
// counter) and answers each command it reads from the app with reports in the app's envelope,
// BEGINTYPE:<SYS|EQS|MP3|PMT>NAME:<name>[:<arg>...]BODY:END. Its own keys (find phone, hot call,
// camera, power off, read-out) send reports of their own. It decides nothing about what the app shows.
package headset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Headset {
	private static final Pattern ENVELOPE = Pattern.compile("BEGINTYPE:(\\w+?)NAME:(.*?)BODY:END", Pattern.DOTALL);

	public String model;
	public String firmware = "Nov 13 2015";
	public int battery = 4;
	public int volume = 8;
	public int mode;               // 0 external (phone media), 1 micro-SD
	public boolean speaker;
	public int vibration = 1;
	public int eqMode;             // 0 classic EQ set, 1 bass EQ set
	public int a2dpEq;
	public final Map<String, String> settings = new LinkedHashMap<String, String>(); // SHOT, SLST, SHLM, SLOS, ...
	public final List<Integer> vibrations = new ArrayList<Integer>();

	// micro-SD player
	public final Map<String, List<String>> card = new LinkedHashMap<String, List<String>>();
	public boolean cardInserted = true;
	public boolean playing;
	public int song;               // index within the current scope (all songs, or the folder)
	public int folder = -1;        // -1: all songs; else the folder's index
	public int playMode;           // 0 off, 1 random
	public int mp3Volume = 10;
	public int mp3Eq;

	// pedometer
	public boolean pedometerLinked = true;
	public boolean counting;
	public int steps;

	private OutputStream mToApp;
	private int mHandled;

	public Headset(String model) {
		this.model = model;
		card.put("Pop", new ArrayList<String>(List.of("Sunny Day", "Night Drive", "Blue Sky")));
		card.put("Rock", new ArrayList<String>(List.of("Thunder", "Stone Road")));
	}

	/** Links the headset to the app's socket: it reads the app's commands and writes its reports. */
	public void attach(final InputStream fromApp, OutputStream toApp) {
		mToApp = toApp;
		Thread reader = new Thread("headset") {
			@Override
			public void run() {
				StringBuilder received = new StringBuilder();
				byte[] buffer = new byte[512];
				try {
					int n;
					while ((n = fromApp.read(buffer)) > 0) {
						received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
						Matcher m = ENVELOPE.matcher(received);
						int end = 0;
						while (m.find()) {
							end = m.end();
							command(m.group(1), m.group(2).split(":", -1));
						}
						received.delete(0, end);
					}
				} catch (IOException e) {
					// the app closed the link
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** How many commands the headset has answered. */
	public synchronized int handled() {
		return mHandled;
	}

	/** The headset goes out of range: its end of the link closes. */
	public synchronized void leave() {
		try {
			mToApp.close();
		} catch (IOException | NullPointerException e) {
			// not linked
		}
		mToApp = null;
	}

	// the headset's own keys
	public void pressFindPhone() { report("SYS", "FIND"); }
	public void pressHotCall() { report("SYS", "HOTC"); }
	public void pressCamera() { report("SYS", "CAMR"); }
	public void powerOff() { report("SYS", "POFF"); }
	public void pressReadOut() { report("SYS", "TTSR"); }

	public synchronized void walk(int count) {
		if (counting)
			steps += count;
	}

	synchronized void command(String type, String[] c) {
		String name = c[0];
		if (type.equals("SYS")) {
			system(name, c);
		} else if (type.equals("EQS")) {
			if (name.equals("G_EQ")) {
				report(type, "G_EQ", a2dpEq);
			} else if (name.equals("S_EQ") && c[1].equals("A2P")) {
				a2dpEq = Integer.parseInt(c[2]);
				report(type, "S_EQ", "A2P", a2dpEq);
			} else if (name.equals("S_EQ") && c[1].equals("MP3")) {
				mp3Eq = Integer.parseInt(c[2]);
				report(type, "S_EQ", "MP3", mp3Eq);
			}
		} else if (type.equals("MP3")) {
			player(name, c);
		} else if (type.equals("PMT")) {
			pedometer(name, c);
		}
		mHandled++;
	}

	private void system(String name, String[] c) {
		if (name.equals("GBAT")) {
			report("SYS", "GBAT", battery);
		} else if (name.equals("GVOL")) {
			report("SYS", "GVOL", volume);
		} else if (name.equals("SVOL")) {
			volume = Integer.parseInt(c[1]);
			report("SYS", "SVOL", volume);
		} else if (name.equals("GDAT")) {
			report("SYS", "GDAT", firmware, model);
		} else if (name.equals("SMOD")) {
			mode = Integer.parseInt(c[1]);
			if (mode == 0)
				playing = false;
			report("SYS", "SMOD", mode);
		} else if (name.equals("GMAE")) {
			report("SYS", "GMAE", speaker ? 1 : 0, vibration, eqMode);
		} else if (name.equals("SSPK")) {
			speaker = c[1].equals("1");
			report("SYS", "SSPK", speaker ? 1 : 0);
		} else if (name.equals("SVIB")) {
			vibration = Integer.parseInt(c[1]);
			report("SYS", "SVIB", vibration);
		} else if (name.equals("SEQM")) {
			eqMode = Integer.parseInt(c[1]);
			report("SYS", "SEQM", eqMode);
		} else if (name.equals("FRES")) {
			speaker = false;
			vibration = 1;
			eqMode = 0;
			a2dpEq = 0;
			settings.clear();
			report("SYS", "GMAE", 0, vibration, eqMode);
		} else if (name.equals("CSTATE")) {
			report("SYS", "CSTATE", pedometerLinked ? 1 : 0);
		} else if (name.equals("TVIB")) {
			vibrations.add(Integer.parseInt(c[1]));
		} else if (c.length > 1) {
			// on/off settings the headset keeps: SHOT, SLST, SHLM, SLOS
			settings.put(name, c[1]);
		}
	}

	private List<String> scope() {
		if (folder >= 0)
			return new ArrayList<List<String>>(card.values()).get(folder);
		List<String> all = new ArrayList<String>();
		for (List<String> songs : card.values())
			all.addAll(songs);
		return all;
	}

	private String folderName() {
		return folder >= 0 ? new ArrayList<String>(card.keySet()).get(folder) : "";
	}

	private void nowPlaying() {
		playing = true;
		report("MP3", "FILENUM", song);
		report("MP3", "TITLE", scope().get(song));
	}

	private void enterFolder(int index) {
		folder = index;
		song = 0;
		report("MP3", "FOLDER_TOTAL", scope().size());
		report("MP3", "FOLDER_STATE", folder + 1);
		report("MP3", "FOLDERNAME", folderName());
		nowPlaying();
	}

	private void player(String name, String[] c) {
		int total = scope().size();
		if (!cardInserted || (total == 0 && name.equals("GMAX"))) {
			report("MP3", "SDCARD", cardInserted ? 1 : 0);
			return;
		}
		if (name.equals("GMAX")) {
			int all = 0;
			for (List<String> songs : card.values())
				all += songs.size();
			report("MP3", "TOTAL", all);
		} else if (name.equals("ALL")) {
			report("MP3", "VOLUME", mp3Volume);
			report("MP3", "MODE", playMode);
			report("MP3", "EQ", mp3Eq);
			report("MP3", "STATUS", playing ? 1 : 3);
			if (playing)
				nowPlaying();
		} else if (name.equals("GFOL")) {
			report("MP3", "FOLDERNAME", folderName());
		} else if (name.equals("PLAY")) {
			if (playing) {
				playing = false;
				report("MP3", "STATUS", 3);
			} else {
				report("MP3", "STATUS", 1);
				nowPlaying();
			}
		} else if (name.equals("FORW")) {
			song = playMode == 1 ? (int) (Math.random() * total) : (song + 1) % total;
			nowPlaying();
		} else if (name.equals("BACK")) {
			song = (song + total - 1) % total;
			nowPlaying();
		} else if (name.equals("SELE")) {
			int index = Integer.parseInt(c[1]);
			if (index >= 0 && index < total) {
				song = index;
				nowPlaying();
			}
		} else if (name.equals("SVOL")) {
			mp3Volume = Integer.parseInt(c[1]);
			report("MP3", "VOLUME", mp3Volume);
		} else if (name.equals("SPMD")) {
			playMode = Integer.parseInt(c[1]);
			report("MP3", "MODE", playMode);
		} else if (name.equals("SFOL")) {
			if (folder >= 0) {
				folder = -1;
				song = 0;
				report("MP3", "STATUS", 2);
			} else {
				enterFolder(0);
			}
		} else if (name.equals("FFOR") && folder >= 0) {
			enterFolder((folder + 1) % card.size());
		} else if (name.equals("FBAC") && folder >= 0) {
			enterFolder((folder + card.size() - 1) % card.size());
		}
	}

	private void pedometer(String name, String[] c) {
		if (name.equals("GSTA")) {
			report("PMT", "GSTA", counting ? "start" : "stop");
		} else if (name.equals("STRT") || name.equals("STOP")) {
			counting = name.equals("STRT");
			report("PMT", "GSTA", counting ? "start" : "stop");
		} else if (name.equals("GCNT")) {
			report("PMT", "GCNT", steps);
		} else if (name.equals("RSET")) {
			steps = 0;
			report("PMT", "RSET");
		}
	}

	/** Sends one report to the app. */
	public synchronized void report(String type, Object... nameAndArgs) {
		StringBuilder b = new StringBuilder("BEGINTYPE:").append(type).append("NAME:");
		for (int i = 0; i < nameAndArgs.length; i++)
			b.append(i > 0 ? ":" : "").append(nameAndArgs[i]);
		b.append("BODY:END");
		try {
			mToApp.write(b.toString().getBytes(StandardCharsets.UTF_8));
			mToApp.flush();
		} catch (IOException | NullPointerException e) {
			// not linked
		}
	}
}
