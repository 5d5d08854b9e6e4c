/*
 * Stand-in for the Arena backend (a game's server, not rebuilt here): one program, state in memory,
 * listening on this machine. The SDK's fixed host names point here through stubs/hosts, given to
 * the JVM with -Djdk.net.hosts.file. Started by the tests and by the README's start command.
 */
package arena;

public class ArenaStandIn {

	private static boolean started = false;
	public static final GateServer gate = new GateServer();

	/** Starts every server of the stand-in once per JVM. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		VastServer.start();
		RestServer.start();
		gate.start(GateServer.PORT);
		ImageServer.start();
		new ArenaLeaderboards().start(ArenaLeaderboards.PORT);
		new ArenaAchievements();
		new ArenaPush();
		new ArenaPushFeedback().start(ArenaPushFeedback.PORT);
		new PlayServer().start(GateServer.PLAY_PORT);
		new ChatServer().start(GateServer.CHAT_PORT);
		AdvDaemon.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}
}
