//Stand-in for a Bukkit server: loads plug-ins by their plugin.yml, lets players join and run commands
//typed on the console, runs the scheduler 20 ticks a second and disables the plug-ins on stop.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, BukkitScheduler, PluginManager {
	private final File folder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Set<String> defaultPermissions = new HashSet<>();
	private final Set<String> ops = new HashSet<>();
	private final Map<String, Set<String>> granted = new HashMap<>();
	private final Map<String, OnlinePlayer> online = new LinkedHashMap<>();
	//The name each UUID last joined with, kept in names.yml so that it survives a restart.
	private final File namesFile;
	private final YamlConfiguration names;
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private File loadingDataFolder;
	private long ticks;
	private int lastTaskId;
	
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}
		
		public void sendMessage(String message) {
			out.println("[CONSOLE] " + message);
		}
		
		public boolean hasPermission(String name) {
			return true;
		}
	};
	
	//Plug-ins keep their files in plugins/<name> under the folder; every message sent goes to out.
	public ConsoleServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		namesFile = new File(folder, "names.yml");
		names = YamlConfiguration.loadConfiguration(namesFile);
		// Each new server replaces the last one through the stub's Bukkit.setServer, which lets
		// every test build its own server; Bukkit's own setServer throws once a server is set.
		Bukkit.setServer(this);
	}
	
	//Reads plugin.yml through the loader, constructs the main class, registers the commands and enables it.
	public void load(ClassLoader loader) throws Exception {
		Map<?, ?> description;
		try(InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		loadingDataFolder = new File(folder, "plugins/" + description.get("name"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		for(Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString(), plugin));
		}
		if(description.get("permissions") instanceof Map) {
			for(Map.Entry<?, ?> permission : ((Map<?, ?>) description.get("permissions")).entrySet()) {
				if(permission.getValue() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) permission.getValue()).get("default"))) {
					defaultPermissions.add(permission.getKey().toString().toLowerCase());
				}
			}
		}
		plugins.add(plugin);
		plugin.setEnabled(true);
	}
	
	public File getLoadingDataFolder() {
		return loadingDataFolder;
	}
	
	//One console line: join NAME, quit NAME, op NAME, perm NAME NODE, NAME /COMMAND ARGS or /COMMAND ARGS.
	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		if(words[0].startsWith("/")) {
			dispatch(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
			return;
		}
		String key = words.length > 1 ? words[1].toLowerCase() : "";
		if(words.length == 2 && words[0].equals("join")) {
			OnlinePlayer player = new OnlinePlayer(words[1]);
			online.put(key, player);
			names.set(player.getUniqueId().toString(), player.getName());
			try {
				names.save(namesFile);
			} catch(IOException e) {
				e.printStackTrace();
			}
		} else if(words.length == 2 && words[0].equals("quit")) {
			online.remove(key);
		} else if(words.length == 2 && words[0].equals("op")) {
			ops.add(key);
		} else if(words.length == 3 && words[0].equals("perm")) {
			granted.computeIfAbsent(key, k -> new HashSet<>()).add(words[2].toLowerCase());
		} else if(words.length > 1 && words[1].startsWith("/") && online.containsKey(words[0].toLowerCase())) {
			dispatch(online.get(words[0].toLowerCase()), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else {
			out.println("Not understood (is the player online?): " + line);
		}
	}
	
	private void dispatch(CommandSender sender, String label, String[] args) {
		PluginCommand command = getPluginCommand(label);
		if(command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, label, args);
		} catch(Exception e) {
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}
	
	//Runs each task whose delay has passed, tick by tick.
	public void tick(long count) {
		for(long i = 0; i < count; i++) {
			ticks++;
			for(Map.Entry<Integer, Task> task : new ArrayList<>(tasks.entrySet())) {
				if(task.getValue().due <= ticks && tasks.remove(task.getKey()) != null) {
					task.getValue().run.run();
				}
			}
		}
	}
	
	public void stop() {
		for(Plugin plugin : plugins) {
			disablePlugin(plugin);
		}
	}
	
	/**
	 * With no exact match, this stub returns the first online player in join order whose name
	 * starts with the text, whereas Bukkit picks, among such players, the one whose name is
	 * closest in length to the text.
	 */
	public Player getPlayer(String name) {
		if(online.containsKey(name.toLowerCase())) {
			return online.get(name.toLowerCase());
		}
		for(OnlinePlayer player : online.values()) {
			if(player.getName().toLowerCase().startsWith(name.toLowerCase())) {
				return player;
			}
		}
		return null;
	}
	
	private Player getPlayer(UUID id) {
		for(OnlinePlayer player : online.values()) {
			if(player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}
	
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player player = getPlayer(id);
		return player != null ? player : new Offline(names.getString(id.toString()), id);
	}
	
	public OfflinePlayer getOfflinePlayer(String name) {
		if(online.containsKey(name.toLowerCase())) {
			return online.get(name.toLowerCase());
		}
		for(String id : names.getKeys(false)) {
			if(names.getString(id).equalsIgnoreCase(name)) {
				return new Offline(names.getString(id), UUID.fromString(id));
			}
		}
		return new Offline(name, offlineId(name));
	}
	
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}
	
	public BukkitScheduler getScheduler() {
		return this;
	}
	
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}
	
	public PluginManager getPluginManager() {
		return this;
	}
	
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}
	
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.put(++lastTaskId, new Task(ticks + delay, task));
		return lastTaskId;
	}
	
	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}
	
	//The UUID an offline-mode server gives a name.
	public static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
	
	private record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {
	}
	
	private record Task(long due, Runnable run) {
	}
	
	//A player of an offline-mode server: the UUID comes from the name, the display name is the name.
	private class OnlinePlayer implements Player {
		private final String name;
		private final UUID id;
		
		OnlinePlayer(String name) {
			this.name = name;
			id = offlineId(name);
		}
		
		public String getName() {
			return name;
		}
		
		public UUID getUniqueId() {
			return id;
		}
		
		public String getDisplayName() {
			return name;
		}
		
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}
		
		//An op has every permission; anyone else those granted and those plugin.yml gives by default.
		public boolean hasPermission(String node) {
			// Ops pass every check here, whereas Bukkit refuses an op any permission that
			// plugin.yml declares with default false.
			node = node.toLowerCase();
			return ops.contains(name.toLowerCase()) || defaultPermissions.contains(node) || granted.getOrDefault(name.toLowerCase(), Set.of()).contains(node);
		}
		
		public String toString() {
			return name;
		}
	}
	
	//Takes plug-in jars as arguments; plugins/ goes in the folder it is started in.
	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		for(String jar : args) {
			server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, ConsoleServer.class.getClassLoader()));
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for(String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		//Ticks on this thread between lines, so tasks and commands run one at a time.
		long start = System.nanoTime();
		long ticked = 0;
		while(true) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			long due = (System.nanoTime() - start) / 50000000L;
			server.tick(due - ticked);
			ticked = due;
			if(line == null || line.isBlank()) {
				continue;
			}
			if(line.trim().equals("stop")) {
				break;
			}
			server.run(line);
		}
		server.stop();
	}
}
