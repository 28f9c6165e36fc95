//Stand-in for the Bukkit API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import server.ConsoleServer;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
	private final Server server = Bukkit.getServer();
	//The server names the folder of the plug-in it is constructing, so it is known from construction on.
	private final File dataFolder = ((ConsoleServer) server).getLoadingDataFolder();
	private FileConfiguration config;
	private boolean enabled;
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	public Server getServer() {
		return server;
	}
	
	public FileConfiguration getConfig() {
		if(config == null) {
			reloadConfig();
		}
		return config;
	}
	
	//Reads config.yml in the data folder again; the keys it lacks fall back to the jar's own config.yml.
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			if(in != null) {
				YamlConfiguration defaults = new YamlConfiguration();
				defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				config.setDefaults(defaults);
			}
		} catch(IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	//Copies the jar's config.yml into the data folder only when none is there.
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			if(!file.exists() && in != null) {
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	//One of this plug-in's commands from its plugin.yml, else null.
	public PluginCommand getCommand(String name) {
		PluginCommand command = server.getPluginCommand(name);
		return command != null && command.getPlugin() == this ? command : null;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	//Called by the server: runs onEnable or onDisable when the state changes.
	public final void setEnabled(boolean enabled) {
		if(this.enabled != enabled) {
			this.enabled = enabled;
			if(enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
