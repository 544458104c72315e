/*
 * Short-lived service that refreshes the XMPP connection each time it is started, then logs in,
 * then schedules its own next start and stops. startServiceInstance starts it only when the
 * handler has not run within the last five minutes, using the static lastActiveTime.
 * onStartCommand loads the failure count from shared preferences and posts one message to the
 * handler, which does all the work on the thread that built the service. It reattaches the message
 * interceptor and listener and logs in on a background thread when stored credentials exist. It
 * then sets an alarm, picking the delay from the outcome, and calls stopSelf. onDestroy writes the
 * failure count back.
 */
package com.torlelio.doctormobile.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.torlelio.doctormobile.ApplicationContext;
import com.torlelio.doctormobile.YiHuLog;
import com.torlelio.doctormobile.asmack.listener.MessageInterceptor;
import com.torlelio.doctormobile.asmack.listener.MessageListener;
import com.torlelio.doctormobile.asmack.service.XmppConnection;
import com.torlelio.doctormobile.asmack.service.XmppService;
import com.torlelio.doctormobile.model.User;

import org.jivesoftware.smack.filter.PacketTypeFilter;

public class SmackService extends Service {

	private static Context context;
	private int failedTime = 0;
	private static final String FAILED_TIME = "failedNewsTime";
	
	/**
	 * Static, so it is shared across service instances; only the handler sets it.
	 */
	private static long lastActiveTime = 0;
	private SharedPreferences sharedPre;
	private static final int MSG_ID = 777;

	/**
	 * Keeps the given context in a static field and starts the service unless isServiceRunning
	 * reports a run within the last five minutes.
	 */
	public static void startServiceInstance(Context con) {
		context = con;
		if (!isServiceRunning(context)) {
			Intent intent = new Intent(context, SmackService.class);
			context.startService(intent);
		}
	}

	private static boolean isServiceRunning(Context context) {
		boolean isRun = true;
		// 300000 ms is five minutes: a run 200000 ms ago counts as running and nothing is started,
		// while one 400000 ms ago does not.
		if (System.currentTimeMillis() - lastActiveTime > 300000) {
			isRun = false;
		}
		return isRun;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the back-off count so the next start, which reloads it in onStartCommand,
		// continues from the same value.
		sharedPre.edit().putInt(FAILED_TIME, failedTime).commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reloaded on every start command, so failedTime always begins from the last value saved
		// in onDestroy.
		sharedPre = getSharedPreferences("YiHu_DoctorMobile", MODE_PRIVATE);
		failedTime = sharedPre.getInt(FAILED_TIME, 0);
		handler.sendEmptyMessage(MSG_ID);
		// START_STICKY asks the system to recreate the service if its process is killed while it
		// is started.
		return START_STICKY;
	}

	/**
	 *  Wake-up delays (ms) after a connected run, a failed run, and after MAX_FAILED_TIME failures
	 */
	private final long normalInterval = 1000 * 60;
	/**
	 * With MAX_FAILED_TIME 1, the first failed run (count 0) raises the count to 1 and waits
	 * errorInterval. The second resets it to 0 and waits giveupInterval. All three delays are
	 * 60000 ms, so only the count differs.
	 */
	private final long errorInterval = 1000 * 60;
	private final long giveupInterval = 1000 * 60;
	private final int MAX_FAILED_TIME = 1;
	
	/**
	 * Uses an elapsed-realtime wake-up alarm, so it fires even while the device sleeps. The
	 * PendingIntent is built the same way each time (request code 0, same action and class), so a
	 * new call replaces any alarm already pending for it.
	 */
	public void putNewWakeUpSmack(long interval){
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("test", null, SmackService.this, SmackService.class);
		PendingIntent pi = PendingIntent.getService(SmackService.this, 0, intent, 0);
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + interval, pi);
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the service; the login is
	 * therefore moved off it into a separate thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_ID){
				// Stamped first, so startServiceInstance calls during the next five minutes do not
				// start another run.
				lastActiveTime = System.currentTimeMillis();
				if (XmppConnection.getCurrentConnection() != null && XmppConnection.isConnected()) {// 断开连接
					// With a live connection, the old interceptor and listener are detached before
					// closing. After autoConnect, new ones are attached.
					clearInterceptorAndListener();
					XmppConnection.closeConnection();
					XmppConnection.autoConnect();
					initInterceptorAndListener();
				} else{
					// Without a live connection, new interceptor and listener are attached without
					// removing any earlier ones.
					initInterceptorAndListener();
				}

				if (XmppConnection.isConnected()) {// 登陆
					// Logs in only when a non-empty auth code "ac" and a stored "user" JSON both
					// exist; the account is "1_" plus the user id, so id 42 gives "1_42".
					String ac = sharedPre.getString("ac", "");
					if(ac!=null&&ac.length()>0){
						String user = sharedPre.getString("user", null);
						if(user!=null){
							User usr = User.fromLocalJSONString(user);
							final String account = "1_" + usr.getId();
							final String authCode = ac;
							// The flag is cleared and committed before the login thread starts.
							sharedPre.edit().putBoolean("loginXmppManually", false).commit();
							// Runs the blocking login outside the handler thread; the result is
							// only logged, and nothing else waits on it.
							new Thread() {
								public void run() {
									if (XmppService.login(account, authCode)) {
										YiHuLog.log("login-success");
									}
								}
							}.start();
						}
					}
					
				}
				
				// Checks the connection, not the login result, which may still be pending on the
				// other thread.
				if(!XmppConnection.isConnected()){
					if(failedTime>=MAX_FAILED_TIME){
						failedTime = 0;
						putNewWakeUpSmack(giveupInterval);
					}else{
						failedTime++;
						putNewWakeUpSmack(errorInterval);
					}
				}else{
					putNewWakeUpSmack(normalInterval);
				}
				
				// Stops right after arming the alarm; the alarm starts the service again later.
				stopSelf();
			}
		}
	};

	/**
	 * Creates a new interceptor and listener on each call and records them in static
	 * ApplicationContext fields, so clearInterceptorAndListener can later remove these exact
	 * objects. Both are filtered to Message packets.
	 */
	public void initInterceptorAndListener() {
		ApplicationContext.mMessageInterceptor = new MessageInterceptor();
		ApplicationContext.mMessageListener = new MessageListener();
		XmppConnection
				.getConnection()
				.addPacketInterceptor(
						ApplicationContext.mMessageInterceptor,
						new PacketTypeFilter(
								org.jivesoftware.smack.packet.Message.class));
		XmppConnection
				.getConnection()
				.addPacketListener(
						ApplicationContext.mMessageListener,
						new PacketTypeFilter(
								org.jivesoftware.smack.packet.Message.class));
	}

	/**
	 * Removes only what ApplicationContext currently records; a null field is skipped, so this is
	 * harmless before the first initInterceptorAndListener.
	 */
	public void clearInterceptorAndListener() {
		if (null != ApplicationContext.mMessageInterceptor) {
			XmppConnection.getConnection().removePacketInterceptor(
					ApplicationContext.mMessageInterceptor);
		}

		if (null != ApplicationContext.mMessageListener) {
			XmppConnection.getConnection().removePacketListener(
					ApplicationContext.mMessageListener);
		}

	}
}
