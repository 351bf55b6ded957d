/*
 * Keeps app-wide static state (activity, context, intents, Wi-Fi managers, flags, HTML templates,
 * database) and runs an HTTP server on port 8080 that serves a hotspot login portal. A POST to
 * /ahslogin checks the form's credentials against the users in ADB; on a user's first login it
 * runs the elmedor executable from the app's data directory to add a rule for the client IP and
 * stores a Computers row. GET requests from a loopback address can list computers and accounts as
 * table JSON, read or update one account, or delete a computer's rule. Every other request gets
 * the login template with host, ip, uri and mac filled in. The templates, ADB and app_ctx must be
 * assigned before the server handles requests, because serve and the exec helpers read them
 * directly.
 */
package com.elmedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.wifi.WifiManager;

import fi.iki.elonen.NanoHTTPD;
import org.json.JSONObject;
import com.whitebyte.wifihotspotutils.ClientScanResult;
import com.whitebyte.wifihotspotutils.WifiApManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Globals {

	public static Activity app_activity = null;
	public static Context app_ctx = null;
	public static Intent goToSettings = null;
	public static Intent intent_computers = null;
	public static Intent intent_accounts = null;
	public static Intent intent_setup = null;
	public static WifiApManager wifiApManager = null;
	public static WifiManager wifiManager = null;
	public static boolean _rooted = false;
	public static MyHTTPD server = null;
	/**
	 * Login page template; serve replaces %test%, %host%, %ip%, %uri% and %mac% in a copy on each
	 * request.
	 */
	public static String hslogin_ = "";
	/**
	 * Page returned after a successful login; serve fills %test% and %REFEREER%.
	 */
	public static String hswelcome_ = "";
	public static String index_ = "";
	public static boolean _non_root_started = false;
	public static boolean install_timer_started = false;
	public static boolean ap_timer_started = false;
	public static boolean ap_timer_pause = true;
	/**
	 * Sample value in the same shape the /computers route returns: aaData rows of nine strings.
	 */
	public static String computers_ = "{\"sEcho\":0,\"iTotalRecords\":\"3\",\"iTotalDisplayRecords\":\"3\",\"aaData\":[[\"Laptop\",\"192.168.1.20\",\"00-B0-D0-86-BB-F7 \",\"USER1\",\"7200\",\"10000\",\"1200\",\"123\",\"101\"],[\"Mobile\",\"192.168.1.22\",\"00-B0-D0-86-BB-F1\",\"USER2\",\"3600\",\"2000\",\"3564\",\"456\",\"102\"],[\"Tablet\",\"192.168.1.55\",\"00-B0-D0-86-BB-F4\",\"USER3\",\"5400\",\"3000\",\"7489\",\"789\",\"103\"]]}";
	/**
	 * Sample value in the field/value list shape that /get_account returns.
	 */
	public static String account_ = "[{\"field\":\"exists\",\"value\":\"1\"},{\"field\":\"time_hour\",\"value\":\"1\"},{\"field\":\"time_minute\",\"value\":\"51\"}]";

	/**
	 * Read and written by serve on request threads, so it must be set before the server starts.
	 */
	public static ElmedorDB ADB;

	public static boolean DB_exists = false;

	public static class MyHTTPD extends NanoHTTPD {

		// The address that each request thread's connection comes from. NanoHTTPD lets a request's
		// own headers replace the address it records, so the admin API asks this instead.
		private static final ThreadLocal<InetAddress> CLIENT = new ThreadLocal<InetAddress>();
		/**
		 * Latest accepted socket's address, written in registerConnection and captured by exec
		 * when that connection's thread is started.
		 */
		private InetAddress accepted;

		/**
		 * Binds port 8080 and wraps the default runner so that CLIENT is set on each request
		 * thread before NanoHTTPD's handler runs.
		 */
		public MyHTTPD() {
			super(8080);
			// Delegate keeps NanoHTTPD's own thread per connection; the wrapper only adds the
			// address hand-off.
			final AsyncRunner threads = new DefaultAsyncRunner();
			setAsyncRunner(new AsyncRunner() {
				@Override
				public void exec(final Runnable code) {
					// Captured here, on the calling thread; reading accepted inside the new thread
					// could pick up an address from a later connection.
					final InetAddress from = accepted;
					threads.exec(new Runnable() {
						@Override
						public void run() {
							// Set before code.run so serve can read it. A ThreadLocal keeps
							// concurrent requests from seeing each other's address.
							CLIENT.set(from);
							code.run();
						}
					});
				}
			});
		}

		// Called on the accepting thread just before the connection's thread is handed over.
		@Override
		public synchronized void registerConnection(Socket socket) {
			// The parent registration runs first, then the address is stored for the exec call
			// that follows.
			super.registerConnection(socket);
			accepted = socket.getInetAddress();
		}

		@Override
		public Response serve(IHTTPSession session) {

			String uri = session.getUri();
			Map<String, String> parms = session.getParms();
			Map<String, String> headers = session.getHeaders();
			// Becomes 1 when any stored computer already belongs to the logging-in user, which
			// skips adding a second rule and row.
			int seen = 0;
			// Accounts and computers are for the device itself; a hotspot client gets the login page.
			boolean admin = CLIENT.get() != null && CLIENT.get().isLoopbackAddress();

			// The only POST route is /ahslogin; any other POST URI gets the login page.
			if (session.getMethod() == Method.POST) {

				if (uri.equals("/ahslogin")) {

					Map<String, String> attr = new HashMap<String, String>();

					try {
						// Decodes the posted form so the login fields can be read from parms. A
						// failure is only printed and the login check still runs.
						session.parseBody(attr);

					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// GET ALL USERS
					List<User> all_users = ADB.getAllUsers();

					boolean logged = false;
					String download = "";
					String upload = "";
					for (User usr : all_users) {

						// Every user is checked, with name and password both compared ignoring
						// case; if several users match, the limits of the last match are kept.
						if (usr.getUser().toUpperCase()
								.equals(parms.get("userlogin").toUpperCase())
								&& usr.getPassword()
										.toUpperCase()
										.equals(parms.get("userpass")
												.toUpperCase())) {
							// The user's limits become the -d and -u arguments passed to elmedor.
							download = Integer.toString(usr.getDownload());
							upload = Integer.toString(usr.getUpload());
							logged = true;

						}

					}

					if (logged) {

						String tmp_html = hswelcome_.replace("%test%", " ");
						tmp_html = tmp_html.replace("%REFEREER%", "http://"
								+ headers.get("host").trim() + uri);

						// IP and MAC are taken from the posted form fields, not from the
						// connection.
						String ip = parms.get("ip");
						String mac = parms.get("mac");

						for (Computers comp : ADB.getAllComputers()) {

							if (comp.getUser().toUpperCase()
									.equals(parms.get("userlogin").toUpperCase())) {
								seen = 1;
							}
						}

						// Only a user's first login adds a rule and a row; later logins just get
						// the welcome page.
						if (seen == 0) {

							// add iptbl rule
							try {
								// A failed rule is only printed, and the computer row is still
								// added below.
								doip(ip, download, upload);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Add computer
							ADB.addComputer(new Computers("", ip, mac,
									parms.get("userlogin").toUpperCase(), 0, 0,
									0, 0, 0));

						}

						return new Response(tmp_html);

					} else {

						// Failed login shows the login page again; %host% is replaced only when a
						// Host header is present.
						String tmp_html = hslogin_.replace("%test%", " ");
						if (headers.get("host") != null) {
							tmp_html = tmp_html.replace("%host%", headers.get(
									"host").trim());
						}
						tmp_html = tmp_html.replace("%ip%",
								headers.get("http-client-ip").trim());
						tmp_html = tmp_html.replace("%uri%", uri);
						// The MAC is found by matching the trimmed client IP against the hotspot
						// client list; with no match, %mac% stays in the page.
						if (headers.get("http-client-ip") != null) {
							// GET MAC
							for (ClientScanResult clientScanResult : wifiApManager
									.getClientList(false)) {

								if (clientScanResult.getIpAddr()
										.trim()
										.equals(headers.get("http-client-ip")
												.trim())) {
									tmp_html = tmp_html.replace("%mac%",
											clientScanResult.getHWAddr()
													.trim());
								}
							}
						}
						return new Response(tmp_html);
					}

				} else {

					String tmp_html = hslogin_.replace("%test%", " ");
					if (headers.get("host") != null) {
						tmp_html = tmp_html.replace("%host%", headers
								.get("host").trim());
					}
					tmp_html = tmp_html.replace("%ip%",
							headers.get("http-client-ip").trim());
					tmp_html = tmp_html.replace("%uri%", uri);
					if (headers.get("http-client-ip") != null) {
						// GET MAC
						for (ClientScanResult clientScanResult : wifiApManager
								.getClientList(false)) {

							if (clientScanResult
									.getIpAddr()
									.trim()
									.equals(headers.get("http-client-ip")
											.trim())) {
								tmp_html = tmp_html.replace("%mac%",
										clientScanResult.getHWAddr().trim());
							}
						}
					}
					return new Response(tmp_html);
				}

			} else {
				// GET METHOD
				if (uri.equals("/index.html")) {

					// Served without the loopback check.
					return new Response(index_);

				} else if (admin && uri.equals("/delete_computer")) {

					// Each computer whose user matches account_name, ignoring case, loses its rule
					// and its row. The reply is "success" even when nothing matched or a call
					// failed.
					for (Computers cmp : ADB.getAllComputers()) {

						if (cmp.getUser().toUpperCase()
								.equals(parms.get("account_name").toUpperCase())) {

							List<String> cmdin = new ArrayList<String>();
							// One empty line is written to the process's input before sendAndRead
							// adds "exit".
							cmdin.add("");

							try {

								doDelIPTBL(cmdin, cmp.getIpAddr(), "1", "2");
								// Runs only when doDelIPTBL did not throw, so a failed rule
								// removal keeps the row.
								ADB.deleteComputer(cmp);
							} catch (IOException e) {

								e.printStackTrace();
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
						}
					}

					return new Response("success");

				} else if (admin && uri.equals("/computers")) {

					// Fetched before the refresh, so the objects updated in place below are the
					// ones serialized.
					List<Computers> computers = ADB.getAllComputers();

					try {

						String computer_tp = get_computers().trim();
						// Collapses runs of whitespace into "|" and splits on it, so each field is
						// one token and fields are found by position.
						computer_tp = computer_tp.replaceAll("\\s+", "|");

						String[] computer_arr = computer_tp.split("\\|");

						// each record spans 12 tokens
						for (int com = 0; com < computer_arr.length; com += 12) {

							for (Computers cmp : computers) {

								if (cmp.getIpAddr().equals(
										computer_arr[com + 7])) {
									// Token com+1 is the counter. It is saved as upload when token
									// com+7 matches the IP, and as download when token com+8
									// matches; for the second record (com=12) these are tokens 13,
									// 19 and 20.
									cmp.setUpload(Long
											.parseLong(computer_arr[com + 1]));
									ADB.updateComputer(cmp);
								}

								if (cmp.getIpAddr().equals(
										computer_arr[com + 8])) {
									cmp.setDownload(Long
											.parseLong(computer_arr[com + 1]));
									ADB.updateComputer(cmp);
								}
							}
						}

					} catch (Exception e) {

						// Any exception, such as too few tokens or a non-numeric counter, ends the
						// refresh; the JSON is still built from the list.
						e.printStackTrace();
					}

					// Built by hand as sEcho, the two counts as strings and aaData rows: device,
					// ip, mac, user, "0", "0", download, upload, "0". JSONObject.quote adds the
					// quotes and escaping for IP and MAC.
					String json = "";
					json += "{\"sEcho\": 0,";

					json += "\"iTotalRecords\": \""
							+ Integer.toString(computers.size()) + "\",";
					json += "\"iTotalDisplayRecords\": \""
							+ Integer.toString(computers.size()) + "\",";

					json += "\"aaData\": [";

					int pos = 0;

					for (Computers cmp : computers) {

						pos++;

						json += "[";
						// device
						json += "\"" + cmp.getDevice() + "\",";
						// ip
						json += JSONObject.quote(cmp.getIpAddr()) + ",";
						// mac
						json += JSONObject.quote(cmp.getMAC()) + ",";
						// user
						json += "\"" + cmp.getUser() + "\",";
						json += "\"0\",";
						json += "\"0\",";
						// download
						json += "\"" + Long.toString(cmp.getDownload())
								+ "\",";
						// upload
						json += "\"" + Long.toString(cmp.getUpload())
								+ "\",";
						json += "\"0\"";

						// pos counts rows so every row but the last gets a comma; an empty list
						// gives "aaData": [].
						if (pos < computers.size()) {
							json += "],";
						} else {
							json += "]";
						}

					}

					json += "]}";

					return new Response(json);

				} else if (admin && uri.equals("/update_account")) {

					// A blank name returns "empty". Otherwise a stored name must equal the
					// upper-cased parameter exactly, and each match gets all five posted values.
					if (parms.get("account_name").trim().equals("")) {

						return new Response("empty");

					} else {

						// check if exists

						List<User> all_users = ADB.getAllUsers();

						for (User usr : all_users) {

							if (usr.getUser().equals(
									parms.get("account_name").toUpperCase())) {
								usr.setPassword(parms.get("password"));
								usr.setTime(Integer.parseInt(parms.get("time")));
								usr.setQuota(Long.parseLong(parms.get("quota")));
								usr.setDownload(Integer.parseInt(parms.get("download")));
								usr.setUpload(Integer.parseInt(parms.get("upload")));
								
								ADB.updateUser(usr);
							}
						}

						// Returned even when no user matched.
						return new Response("success");
					}

				} else if (admin && uri.equals("/get_account")) {

					// The literal text "null" as the name yields an empty array.
					if (parms.get("account_name").equals("null")) {

						return new Response("[]");

					} else {

						// GET ALL USERS
						List<User> all_users = ADB.getAllUsers();

						String json = "";

						json += "[";

						for (User usr : all_users) {

							if (usr.getUser().equals(
									parms.get("account_name").toUpperCase())) {

								json += "{\"field\":\"password\",\"value\":\""
										+ usr.getPassword() + "\"},";

								// A time of -1 means unlimited and is sent as a flag instead of
								// day, hour and minute fields.
								if (usr.getTime() == -1) {

									// UNLIMITED TIME
									
									json += "{\"field\":\"unlimited_time\",\"value\":\"1\"},";

								} else {

									// Splits seconds into whole days, hours within the day and
									// minutes within the hour: 93784 s gives 1 day, 26-24=2 hours
									// and 1563-1560=3 minutes, sent as "01", "02", "03".
									int days = (int) TimeUnit.SECONDS
											.toDays(usr.getTime());
									long hours = TimeUnit.SECONDS
											.toHours(usr.getTime()) - (days * 24);
									long minute = TimeUnit.SECONDS
											.toMinutes(usr.getTime())
											- (TimeUnit.SECONDS
													.toHours(usr.getTime()) * 60);

									json += "{\"field\":\"time_day\",\"value\":\""
											+ String.format("%02d", days) + "\"},";
									json += "{\"field\":\"time_hour\",\"value\":\""
											+ String.format("%02d", hours)
											+ "\"},";
									json += "{\"field\":\"time_minute\",\"value\":\""
											+ String.format("%02d", minute)
											+ "\"},";
								}
								
								// Quota -1 is sent as the unlimited flag; any other value is sent
								// as is.
								if (usr.getQuota() == -1) {
									
									json += "{\"field\":\"unlimited_quota\",\"value\":\"1\"},";
									
								} else {
									
									json += "{\"field\":\"quota\",\"value\":\""
											+ usr.getQuota() + "\"},";
									
								}
								
								json += "{\"field\":\"download\",\"value\":\""
										+ usr.getDownload() + "\"},";

								json += "{\"field\":\"upload\",\"value\":\""
										+ usr.getUpload() + "\"}";

							}

						}

						json += "]";

						return new Response(json);
					}

				} else if (admin && uri.equals("/accounts")) {

					// GET ALL USERS
					List<User> all_users = ADB.getAllUsers();

					// Rows hold user, "0", ip, status, mac, time, quota, expiration and last used;
					// a null ip, status or MAC is shown as "*".
					String json = "";
					json += "{\"sEcho\": 0,";

					json += "\"iTotalRecords\": \""
							+ Integer.toString(all_users.size()) + "\",";
					json += "\"iTotalDisplayRecords\": \""
							+ Integer.toString(all_users.size()) + "\",";
					json += "\"aaData\": [";

					int pos = 0;

					for (User usr : all_users) {

						pos++;

						json += "[";
						// user
						json += "\"" + usr.getUser() + "\",";
						json += "\"0\",";
						// ip address
						if (usr.getIpAddr() != null) {
							json += "\"" + usr.getIpAddr() + "\",";
						} else {
							json += "\"*\",";
						}
						// status
						if (usr.getStatus() != null) {
							json += "\"" + usr.getStatus() + "\",";
						} else {
							json += "\"*\",";
						}
						// MAC address
						if (usr.getMAC() != null) {
							json += "\"" + usr.getMAC() + "\",";
						} else {
							json += "\"*\",";
						}
						// time credits
						if (usr.getTime() == -1) {
							json += "\"UNLIMITED\",";
						} else {

							// days
							int days = (int) TimeUnit.SECONDS.toDays(usr
									.getTime());
							// hours
							long hours = TimeUnit.SECONDS.toHours(usr.getTime())
									- (days * 24);
							// minute
							long minute = TimeUnit.SECONDS.toMinutes(usr
									.getTime())
									- (TimeUnit.SECONDS.toHours(usr.getTime()) * 60);
							// second
							long second = TimeUnit.SECONDS.toSeconds(usr
									.getTime())
									- (TimeUnit.SECONDS.toMinutes(usr.getTime()) * 60);

							// Same split as /get_account plus seconds: 93784 s becomes "1d
							// 02:03:04".
							json += "\""
									+ Integer.toString(days)
									+ "d "
									+ String.format("%02d", hours)
									+ ":"
									+ String.format("%02d", minute)
									+ ":"
									+ String.format("%02d", second)
									+ "\",";
						}

						// quota
						if (usr.getQuota() == -1) {
							json += "\"UNLIMITED\",";
						} else {
							json += "\"" + usr.getQuota() + "\",";
						}

						// -1 means no expiry; otherwise the value is seconds since the epoch,
						// formatted by unixToDate.
						if (usr.getExpiration() != -1) {
							json += "\"" + unixToDate(Integer.toString(usr.getExpiration())) + "\",";
						} else {
							json += "\"UNLIMITED\",";
						}
						
						// last used
						json += "\"" + usr.getLastUsed() + "\"";

						if (pos < all_users.size()) {
							json += "],";
						} else {
							json += "]";
						}

					}

					json += "]}";

					return new Response(json);

				} else {

					// Any other GET, including admin paths from a non-loopback client, gets the
					// login page.
					String tmp_html = hslogin_.replace("%test%", " ");
					if (headers.get("host") != null) {
						tmp_html = tmp_html.replace("%host%", headers
								.get("host").trim());
					}
					tmp_html = tmp_html.replace("%ip%",
							headers.get("http-client-ip").trim());
					tmp_html = tmp_html.replace("%uri%", uri);
					if (headers.get("http-client-ip") != null) {
						// GET MAC
						for (ClientScanResult clientScanResult : wifiApManager
								.getClientList(false)) {

							if (clientScanResult
									.getIpAddr()
									.trim()
									.equals(headers.get("http-client-ip")
											.trim())) {
								tmp_html = tmp_html.replace("%mac%",
										clientScanResult.getHWAddr().trim());
							}
						}

						return new Response(tmp_html);

					} else {

						// Without an http-client-ip header the response has a null body.
						return new Response(null);
					}

				}
			}

		}
	}

	/**
	 * Runs elmedor with "-s s" and returns its raw text, which the /computers route splits into
	 * 12-token records.
	 */
	public static String get_computers() throws Exception {

		Process p;

		p = Runtime.getRuntime().exec(
				app_ctx.getApplicationInfo().dataDir + File.separator
						+ "exe/elmedor -s s");

		return sendAndRead(p, new ArrayList<String>());

	}

	/**
	 * Writes each entry of iptbl to the process's input and returns everything it printed.
	 */
	public static String doIPTBL(List<String> iptbl, String ip,
			String download, String upload, String mac, String user)
			throws IOException, InterruptedException {

		Process p;

		// pass each value as a single argument so client input cannot add options
		p = Runtime.getRuntime().exec(new String[] {
				app_ctx.getApplicationInfo().dataDir + File.separator
						+ "exe/elmedor", "-i", ip, "-d", download,
				"-u", upload, "-m", mac, "-n", user });

		return sendAndRead(p, iptbl);
	}

	/**
	 * Removal counterpart of doIPTBL, using -x with the IP instead of -i and no limit arguments.
	 */
	public static String doDelIPTBL(List<String> iptbl, String ip, String mac,
			String user) throws IOException, InterruptedException {

		Process p;

		// pass each value as a single argument so client input cannot add options
		p = Runtime.getRuntime().exec(new String[] {
				app_ctx.getApplicationInfo().dataDir + File.separator
						+ "exe/elmedor", "-x", ip, "-m", mac, "-n",
				user });

		return sendAndRead(p, iptbl);
	}

	// Writes each command and "exit" to the gateway server, reads its output to the end, waits
	// for it and releases the process.
	private static String sendAndRead(Process p, List<String> commands)
			throws IOException, InterruptedException {

		BufferedReader in = new BufferedReader(new InputStreamReader(
				p.getInputStream()));

		int read;
		char[] buff = new char[4096];
		StringBuffer output = new StringBuffer();

		DataOutputStream dout = new DataOutputStream(p.getOutputStream());

		for (String command : commands) {

			dout.writeBytes(command + "\n");
		}

		// "exit" followed by closing the stream ends the process's input, so it can finish and the
		// read loop below ends.
		dout.writeBytes("exit\n");
		dout.flush();
		dout.close();

		try {
			// Reads until end of stream; the process output is collected in 4096-char chunks.
			while ((read = in.read(buff)) > 0) {

				output.append(buff, 0, read);

			}

			// Waits only after the output is drained, so the process is not left blocked writing
			// to a full pipe.
			p.waitFor();
		} finally {
			in.close();
			// The finally block closes the reader and destroys the process even when reading or
			// waiting throws.
			p.destroy();
		}

		return output.toString();
	}

	/**
	 * Fixed "1" and "2" are passed as the MAC and user arguments, and the command output is
	 * discarded.
	 */
	static void doip(String ip, String download, String upload)
			throws IOException, InterruptedException {

		// add iptbl rule
		List<String> cmdin = new ArrayList<String>();
		cmdin.add("");

		doIPTBL(cmdin, ip, download, upload, "1", "2");
	}

	/**
	 * Lines are appended with no separator, so line breaks are dropped. An IOException is ignored
	 * and whatever was read so far is returned, possibly "".
	 */
	public static String readTextResource(int resID, Activity act) {
		// load from raw resources
		InputStream stream = null;
		StringBuffer buff = new StringBuffer();
		try {
			stream = act.getResources().openRawResource(resID);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			String rline = reader.readLine();
			while (rline != null) {
				buff.append(rline);
				rline = reader.readLine();
			}

		} catch (IOException e) {
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}

		return buff.toString();

	}

	/**
	 * Lines are joined with '\n' between them and none at the end; any IOException returns null.
	 */
	public static String loadAssetTextAsString(Context context,
			String asset_file_name) {

		BufferedReader in = null;

		try {
			StringBuilder buf = new StringBuilder();
			InputStream is = context.getAssets().open(asset_file_name);
			in = new BufferedReader(new InputStreamReader(is));

			String str;
			boolean isFirst = true;
			while ((str = in.readLine()) != null) {

				if (isFirst) {
					isFirst = false;
				} else {
					buf.append('\n');
				}

				buf.append(str);
			}

			return buf.toString();

		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return null;

	}

	/**
	 * Every line, including the last, is followed by "\n"; the reader, and with it the stream, is
	 * closed.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	public static String getStringFromFile(String filePath) throws Exception {

		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);

		// Make sure you close all streams.
		fin.close();

		return ret;
	}

	/**
	 * Multiplies seconds by 1000 for milliseconds and formats in the device's time zone; "kk" runs
	 * 1-24, so 0 in UTC gives "24:00, 1970-01-01".
	 */
	private static String unixToDate(String unix) throws ParseException {

		long millis = Long.parseLong(unix) * 1000;
		SimpleDateFormat sdf = new SimpleDateFormat("kk:mm, yyyy-MM-dd");

		return sdf.format(millis);

	}

}
