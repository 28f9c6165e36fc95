/*
 * Runs a Bukkit plugin that lets players form named group chats, invite others, and talk in them
 * through the /chat and /c commands. Chat state lives in data.yml: under "Chats" each chat name
 * maps to a list of member UUID strings, and under "Invites" each invited player's UUID maps to
 * the name of the chat they were invited to. onEnable reads config.yml into message fields through
 * loadMessages, registers onCommand for both commands, then loadFiles reads or creates data.yml.
 * Each command first gathers every member UUID from all chats, then dispatches on the subcommand,
 * saving data.yml right after each change. onDisable saves once more unless data.yml could not be
 * read.
 */
package mc.jesterface23.jgroupchat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance is both the plugin and the executor for both commands, so every command path shares
 * the pdata tree and the message fields below.
 */
public class GroupMessage extends JavaPlugin {
	
	/**
	 * dataFile and pdata are set when the plugin object is constructed. config and the message
	 * strings are read from config.yml by loadMessages, on enable and on /chat reload.
	 */
	private File dataFile = new File(getDataFolder() + "/data.yml");
	/**
	 * Holds the two sections onCommand works on: "Chats" (chat name to member UUID list) and
	 * "Invites" (invitee UUID to chat name).
	 */
	private FileConfiguration pdata = YamlConfiguration.loadConfiguration(dataFile);
	private FileConfiguration config;
	/**
	 * Each message field holds a template from config.yml; at send time its & codes are turned
	 * into § codes and its ! placeholders are filled in.
	 */
	private String denyPerm;
	private String comUsage;
	/**
	 * Longest chat name allowed, counted after formatting codes are removed; also put into
	 * tooLong.
	 */
	private int maxChar;
	private String tooLong;
	private String leaveToJoin;
	private String chatNameInUse;
	private String notInChat;
	private String chatLeave;
	private String chatJoin;
	private String alreadyInChat;
	private String inviteSelf;
	private String inviteNotOnline;
	private String invitedSender;
	private String invitedPlayer;
	private String noInvites;
	private String declinedInvite;
	private String inChatList;
	private String createChat;
	private String chatNotExisting;
	private String removedAllChats;
	private String removedAChat;
	private String allChatsList;
	private String notAChat;
	private String playersInChat;
	private String playerNotInAChat;
	private String playerIsInChat;
	private String reload;
	private String chatLine;
	private String helpColor;
	private int timingStart;
	//False when data.yml could not be read, so that it is not saved over.
	private boolean dataLoaded = true;
	
	//Enable JGroupChat
	public void onEnable() {
		//Grabs Config and Data files.
		this.reloadConfig();
		YamlConfiguration.loadConfiguration(dataFile);
		// With copyDefaults on, keys missing from the server's config.yml fall back to the
		// plugin's bundled defaults, and saveDefaultConfig writes the bundled file only when none
		// exists yet.
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();
		loadMessages();
		
		//Listen for commands in the class.
		this.getCommand("chat").setExecutor(this);
		// Both commands go to the same onCommand, which checks cmd.getName() to tell them apart.
		this.getCommand("c").setExecutor(this);
		
		//Loads data file or creates it if missing.
		loadFiles();
	}
	
	//Reads config and every message from config.yml.
	public void loadMessages() {
		config = getConfig();
		denyPerm = config.getString("DenyPermission");
		comUsage = config.getString("WrongCommandUsage");
		maxChar = config.getInt("MaxChatCharacters");
		// The !length placeholder is filled once here and not at send time; with MaxChatCharacters
		// set to 16, "Max !length characters" is stored as "Max 16 characters".
		tooLong = config.getString("TooLongChatLength").replaceAll("!length", Integer.toString(maxChar));
		leaveToJoin = config.getString("LeaveChatBeforeJoin");
		chatNameInUse = config.getString("ChatNameInUse");
		notInChat = config.getString("NotInChat");
		chatLeave = config.getString("ChatLeave");
		chatJoin = config.getString("ChatJoin");
		alreadyInChat = config.getString("InviteAlreadyInChat");
		inviteSelf = config.getString("InviteSelf");
		inviteNotOnline = config.getString("InviteNotOnline");
		invitedSender = config.getString("InvitedSender");
		invitedPlayer = config.getString("InvitedPlayer");
		noInvites = config.getString("NoInvites");
		declinedInvite = config.getString("DeclinedInvite");
		inChatList = config.getString("InChatList");
		createChat = config.getString("CreatedChat");
		chatNotExisting = config.getString("ChatNotExisting");
		removedAllChats = config.getString("RemovedAllChats");
		removedAChat = config.getString("RemovedAChat");
		allChatsList = config.getString("AllChatsList");
		notAChat = config.getString("NotAChat");
		playersInChat = config.getString("PlayersInChat");
		playerNotInAChat = config.getString("PlayerNotInAChat");
		playerIsInChat = config.getString("PlayerIsInChat");
		reload = config.getString("Reload");
		chatLine = config.getString("ChatLine");
		helpColor = config.getString("HelpColor");
	}
	
	//Disable JGroupChat
	public void onDisable() {
		// disablePlugin in loadFiles also ends up here, which is the case where the flag keeps the
		// unreadable file from being replaced.
		if(dataLoaded)
			saveFiles();
	}
	
	//Saves data file.
	public void saveFiles() {
		try {
			// The save failure is only printed; the in-memory data stays as it was.
			pdata.save(dataFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//Loads data file defaults.
	public void loadFiles() {
		// onCommand calls getConfigurationSection("Chats") and then getKeys on it, so data.yml
		// must contain a "Chats" section; the else branch creates both sections for a new file.
		if(dataFile.exists()) {
			try {
				// Loading replaces whatever the field initializer read into pdata.
				pdata.load(dataFile);
			} catch (IOException | InvalidConfigurationException e) {
				e.printStackTrace();
				//Turns the plugin off, keeping the unreadable file and its chats as they are.
				dataLoaded = false;
				getServer().getPluginManager().disablePlugin(this);
			}
		} else {
			try {
				pdata.createSection("Chats");
				pdata.createSection("Invites");
				pdata.save(dataFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Name-based player lookups such as getOfflinePlayer(String) are deprecated in the Bukkit API,
	 * which is what this annotation silences.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		//Prevent console from running commands.
		if(sender.getName().equalsIgnoreCase("console")) {
			// The rest of the method looks the sender up as an online player and casts it to
			// Player, so only player senders get past this point.
			sender.sendMessage("You can not use this command from console.");
			return false;
		}
		
		//Gets the name and id of the player who is using the command.
		String player = sender.getName();
		// Membership is stored and compared as UUID strings, not names, so this string is what
		// every check below looks for.
		String pUUID = Bukkit.getPlayer(player).getUniqueId().toString();
		
		// Rebuilt on every command from all chats combined, so contains(uuid) answers "is this
		// player in any chat" without saying which one.
		ArrayList<String> PlayerUUIDInChatsList = new ArrayList<>();

		//Searches through all chats, grabs all players in those chats, and adds them to a list.
		for(String checkChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
			List<String> listPlayers = pdata.getStringList("Chats." + checkChats);
			PlayerUUIDInChatsList.addAll(listPlayers);
		}
		
		
		
		//Start /Chat
		if(cmd.getName().equalsIgnoreCase("chat")) {
			
			//Start /Chat help
			if(args.length == 0 || args[0].equalsIgnoreCase("help")) {
				// Either the specific node or the broad jgroupchat.user node grants the
				// subcommand; the user-level subcommands below repeat this pattern.
				if(!(sender.hasPermission("jgroupchat.help") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.help") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					// The regex turns each & code into the matching § code, e.g. "&cNo permission"
					// becomes "§cNo permission"; this pattern's class leaves out k, so &k stays as
					// plain text.
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				// Only a bare "/chat help" or "/chat" is accepted; "/chat help x" is a usage
				// error.
				if(args.length > 1) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat help'.");
					return false;
				}
				
				// Each help line is shown only when the sender has its node (or jgroupchat.user),
				// so the listing matches what the player can run.
				if(sender.hasPermission("jgroupchat.help") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat or /Chat help - A list of JGroupChat commands.");
				if(sender.hasPermission("jgroupchat.create") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat create [chat] - Create a group chat.");
				if(sender.hasPermission("jgroupchat.leave") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat leave - Leave your current chat.");
				if(sender.hasPermission("jgroupchat.invite") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat invite [player] - Invite a player to your current chat.");
				if(sender.hasPermission("jgroupchat.accept") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat accept - Accept an invite request.");
				if(sender.hasPermission("jgroupchat.deny") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat deny - Decline an invite request.");
				if(sender.hasPermission("jgroupchat.list") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/Chat list - A list of all players in your current chat.");
				if(sender.hasPermission("jgroupchat.chatting") || sender.hasPermission("jgroupchat.user"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "/C [msg] - Send a message in your group chat.");
				if(sender.hasPermission("jgroupchat.chat.color"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "You have access to colored chat.");
				if(sender.hasPermission("jgroupchat.chat.format"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "You have access to formatted chat.");
				if(sender.hasPermission("jgroupchat.chat.magic"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "You have access to magic chat.");
				// Admin lines have no jgroupchat.user fallback; they need their own
				// jgroupchat.admin.* node.
				if(sender.hasPermission("jgroupchat.admin.listchat"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "*Admin - /Chat listchat - List all chats");
				if(sender.hasPermission("jgroupchat.admin.clear"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "*Admin - /Chat clear [[chat name]/all] - Remove chats.");
				if(sender.hasPermission("jgroupchat.admin.chatinfo"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "*Admin - /Chat chatinfo [chat] - A list of players in a chat.");
				if(sender.hasPermission("jgroupchat.admin.playerinfo"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "*Admin - /Chat playerinfo [player] - Shows chat a player is in.");
				if(sender.hasPermission("jgroupchat.admin.reload"))
					sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2") + "*Admin - /Chat reload - Reloads JGroupChat files.");
				return true;
			}
			//End /Chat help
			
			//Start /Chat create [chatname]
			if(args[0].equalsIgnoreCase("create")) {
				if(!(sender.hasPermission("jgroupchat.create") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.create") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				// Exactly one argument after "create" is needed, so names cannot contain spaces.
				if(!(args.length == 2)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat create [chat name]'.");
					return false;
				}
				
				//Checks permissions to allow use of color,magic,format codes.
				String groupChatName = args[1];
				// Codes the sender may not use are removed from the name: &a to &f and &0 to &9
				// are colors, &l to &o formats, &k magic; e.g. without color permission "&aTeam"
				// becomes "Team".
				if(!sender.hasPermission("jgroupchat.chat.color")) {
					groupChatName = groupChatName.replaceAll("(&([a-f0-9]))", "");
				}
				if(!sender.hasPermission("jgroupchat.chat.format")) {
					groupChatName = groupChatName.replaceAll("(&([l-o]))", "");
				}
				if(!sender.hasPermission("jgroupchat.chat.magic")) {
					groupChatName = groupChatName.replaceAll("(&([k]))", "");
				}
				
				
				//Prevent user from creating/joining chat if in chat already.
				if(PlayerUUIDInChatsList.contains(pUUID)) {
					//Gets the group chat name the player is currently in.
					String getChat = new String();
					// Scans every chat for the sender's UUID; if it were found in more than one,
					// the last chat scanned would be the name reported.
					for(String getCurrentChat : pdata.getConfigurationSection("Chats").getKeys(false)) {
						for(String whatChat : pdata.getStringList("Chats." + getCurrentChat)) {
							if(whatChat.contains(pUUID)) {
								 getChat = getCurrentChat;
							}
						}
					}
					// The !currentchat placeholder is filled with the raw chat name before code
					// conversion, so & codes in the name are converted along with the rest of the
					// message.
					sender.sendMessage(leaveToJoin.replaceAll("!currentchat", getChat).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//A dot would split the name into paths in data.yml, and a $ or \ would break the
				//messages the name is put in.
				if(groupChatName.matches(".*[.$\\\\].*")) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat create [chat name]'.");
					return false;
				}
				
				//Prevent user from creating a duplicate chat.
				if(pdata.contains("Chats." + groupChatName)) {
					// The check uses the permission-stripped name, the same key the chat would be
					// stored under.
					sender.sendMessage(chatNameInUse.replaceAll("!chatname", groupChatName).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Limits group name to the configured maximum length.
				if(args[1].replaceAll("(&([a-fk-o0-9]))", "").length() > maxChar) {
					sender.sendMessage(tooLong.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Adds user to user created group chat.
				if(args.length == 2 && args[1].replaceAll("(&([a-fk-o0-9]))", "").length() <= maxChar && !PlayerUUIDInChatsList.contains(pUUID) && !pdata.contains("Chats." + groupChatName)) {
					// getStringList yields an empty list for a missing path, so the new chat's
					// list holds only its creator.
					List<String> playerToList = pdata.getStringList("Chats." + groupChatName);
					playerToList.add(pUUID);
					pdata.set("Chats." + groupChatName, playerToList);
					// This pattern includes k, so &k codes in the chat name are also turned into §
					// codes here.
					sender.sendMessage(createChat.replaceAll("!chatname", groupChatName).replaceAll("(&([a-fk-o0-9]))","§$2"));
					try {
						pdata.save(dataFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			//End /Chat create [chatname]
			
			//Start /Chat leave
			else if(args[0].equalsIgnoreCase("leave")) {
				if(!(sender.hasPermission("jgroupchat.leave") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.leave") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				// Leave takes no extra arguments.
				if(!(args.length == 1)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat leave'.");
					return false;
				}
				
				//Prevent user from leaving chat if not in chat.
				if(!PlayerUUIDInChatsList.contains(pUUID)) {
					sender.sendMessage(notInChat.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Remove player from chat and notify others they've left.
				if(args.length == 1 && PlayerUUIDInChatsList.contains(pUUID)) {
					// Finds the sender's chat by scanning every member list; the result is the key
					// used for notification and removal below.
					String leaveChatName = new String();
					for(String getChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						for(String whatChat : pdata.getStringList("Chats." + getChats)) {
							if(whatChat.contains(pUUID)) {
								leaveChatName = getChats;
							}
						}
					}
					// The cast relies on the console check at the top, which only lets players
					// through.
					String senderDisplayName = ((Player) sender).getDisplayName();
					// Notification runs before removal, so the leaving player is still in the list
					// and receives the message too.
					for(String listOfPlayersUUIDInChat : pdata.getStringList("Chats." + leaveChatName)) {
						UUID memberUUID = UUID.fromString(listOfPlayersUUIDInChat);
						// Each stored UUID is turned back into a name and matched against online
						// players, so offline members are skipped.
						String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
						for (Player p :  Bukkit.getOnlinePlayers()) {
							if(memberName.equals(p.getName())) {
								// !playerdisplayname is replaced before !player because the
								// shorter placeholder is a prefix of the longer one; the other
								// order would turn "!playerdisplayname" into the name followed by
								// "displayname".
								p.sendMessage(chatLeave.replaceAll("!chatname", leaveChatName).replaceAll("(&([a-fk-o0-9]))","§$2").replaceAll("!playerdisplayname", senderDisplayName).replaceAll("!player",player));
							}
						}
					}
					//Removes player from data.yml file.
					String listToString = pdata.getStringList("Chats." + leaveChatName).toString();
					// List.toString gives "[uuid]" for a one-member list, and stripping the
					// brackets leaves "uuid"; when that matches, the leaver was the last member
					// and the whole chat key is removed instead of left as an empty list.
					if(pUUID.contains(listToString.substring(1, listToString.length()-1))) {
						pdata.set("Chats." + leaveChatName, null);
						try {
							pdata.save(dataFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return true;
					}
					// With other members left, only the sender's UUID is taken out and the
					// shortened list is written back.
					List<String> playerToList = pdata.getStringList("Chats." + leaveChatName);
					playerToList.remove(pUUID);
					pdata.set("Chats." + leaveChatName, playerToList);
					try {
						pdata.save(dataFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			//End /Chat leave
			
			//Start /Chat invite [player]
			else if(args[0].equalsIgnoreCase("invite")) {
				if(!(sender.hasPermission("jgroupchat.invite") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.invite") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				// Invite needs exactly one player name.
				if(!(args.length == 2)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat invite [player]'.");
					return false;
				}
				
				//Prevent user from using this command while not in a chat.
				if(!PlayerUUIDInChatsList.contains(pUUID)) {
					sender.sendMessage(notInChat.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Prevent user from inviting themselves to the group.
				if(args[1].equalsIgnoreCase(player)) {
					sender.sendMessage(inviteSelf.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Prevent user from inviting players who aren't online.
				if(!(Bukkit.getPlayer(args[1]) != null && args[1].length() > 1)) {
					sender.sendMessage(inviteNotOnline.replaceAll("!player", args[1]).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Prevent user from inviting another user who is already in a chat.
				String invUUID = Bukkit.getPlayer(args[1]).getUniqueId().toString();
				if(PlayerUUIDInChatsList.contains(invUUID)) {
					sender.sendMessage(alreadyInChat.replaceAll("!player", args[1]).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Sets timer and invites specified player to user created chat.
				if(args.length == 2 && PlayerUUIDInChatsList.contains(pUUID) && !PlayerUUIDInChatsList.contains(invUUID) && !args[1].equalsIgnoreCase(sender.getName()) && Bukkit.getPlayer(args[1]) != null && args[1].length() > 1) {
					Player playerSentInviteTo = Bukkit.getPlayer(args[1]);
					String getChat = new String();
					for(String getChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						for(String whatChat : pdata.getStringList("Chats." + getChats)) {
							if(whatChat.contains(pUUID)) {
								 getChat = getChats;
							}
						}
					}
					// The chat name is converted with the k-inclusive pattern before it is placed
					// into !chatname, then the rest of the template is converted.
					sender.sendMessage(invitedSender.replaceAll("!player", args[1]).replaceAll("!chatname", getChat.replaceAll("(&([a-fk-o0-9]))","§$2")).replaceAll("(&([a-fl-o0-9]))","§$2"));
					playerSentInviteTo.sendMessage(invitedPlayer.replaceAll("!sender", player).replaceAll("!chatname", getChat.replaceAll("(&([a-fk-o0-9]))","§$2")).replaceAll("(&([a-fl-o0-9]))","§$2"));
					
					//Creates an invite request with a listener for expiration.
					final String playerUUIDSentInviteToString = Bukkit.getPlayer(args[1]).getUniqueId().toString();
					// One invite per invited player: a new invite to the same player overwrites
					// the stored chat name.
					pdata.set("Invites." + playerUUIDSentInviteToString, getChat);
					try {
						pdata.save(dataFile);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// After 1200 server ticks, about one minute at the normal 20 ticks per second,
					// the task clears the entry under that UUID, whatever it holds by then, and
					// saves.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
						public void run() {
							pdata.set("Invites." + playerUUIDSentInviteToString, null);
							try {
								pdata.save(dataFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 1200L);
					return true;
				}
			}
			//End /Chat invite [player]
			
			//Start /Chat accept
			else if(args[0].equalsIgnoreCase("accept")) {
				if(!(sender.hasPermission("jgroupchat.accept") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.accept") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				if(!(args.length == 1)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat accept'.");
					return false;
				}
				
				//Prevent user from using this command if no invites have been sent.
				if(!pdata.contains("Invites." + pUUID)) {
					sender.sendMessage(noInvites.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Prevent user from joining a different chat while in a chat already.
				if(PlayerUUIDInChatsList.contains(pUUID)) {
					String getChat = new String();
					for(String getChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						if(pdata.getStringList("Chats." + getChats).contains(pUUID)) {
							 getChat = getChats;
						}
					}
					sender.sendMessage(leaveToJoin.replaceAll("!currentchat", getChat).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Add player to the user created group chat which the invite was sent from.
				if(args.length == 1 && pdata.contains("Invites." + pUUID) && !PlayerUUIDInChatsList.contains(pUUID)) {
					// The invite's value is the chat name; if that chat was removed meanwhile,
					// getStringList yields an empty list and the set call recreates it with this
					// player alone.
					String chatName = pdata.getString("Invites." + pUUID);
					List<String> addToChat = pdata.getStringList("Chats." + chatName);
					addToChat.add(pUUID);
					pdata.set("Chats." + chatName, addToChat);
					String senderDisplayName = ((Player) sender).getDisplayName();
					// The joining player was added before this loop, so they receive the join
					// message along with the other online members.
					for(String listOfPlayersInChat : pdata.getStringList("Chats." + chatName)) {
						UUID memberUUID = UUID.fromString(listOfPlayersInChat);
						String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
						for (Player p :  Bukkit.getOnlinePlayers()) {
							if(memberName.equals(p.getName())) {
								// Codes are converted before the names are filled in, and
								// !playerdisplayname goes before !player for the same prefix
								// reason as in leave.
								p.sendMessage(chatJoin.replaceAll("(&([a-fl-o0-9]))","§$2").replaceAll("!chatname", chatName.replaceAll("(&([a-fk-o0-9]))","§$2")).replaceAll("!playerdisplayname", senderDisplayName).replaceAll("!player",player));
							}
						}
					}
					//Remove invite request from player.
					pdata.set("Invites." + pUUID, null);
					getServer().getScheduler().cancelTask(timingStart);
					try {
						pdata.save(dataFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			//End /Chat accept
			
			//Start /Chat deny
			else if(args[0].equalsIgnoreCase("deny")) {
				if(!(sender.hasPermission("jgroupchat.deny") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.deny") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				if(!(args.length == 1)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat deny'.");
					return false;
				}
				
				//Prevent user from using this command if no invites have been sent.
				if(!pdata.contains("Invites." + pUUID)) {
					sender.sendMessage(noInvites.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Removes invite request from list if deny was used.
				if(args.length == 1 && pdata.contains("Invites." + pUUID)) {
					sender.sendMessage(declinedInvite.replaceAll("(&([a-fl-o0-9]))","§$2"));
					pdata.set("Invites." + pUUID,null);
					getServer().getScheduler().cancelTask(timingStart);
					try {
						pdata.save(dataFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			//End /Chat deny
			
			//Start /Chat list
			else if(args[0].equalsIgnoreCase("list")) {
				if(!(sender.hasPermission("jgroupchat.list") || sender.hasPermission("jgroupchat.user"))) {
					if(sender.hasPermission("jgroupchat.list") && sender.hasPermission("jgroupchat.user")) {
						return false;
					}
					sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				if(!(args.length == 1)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat list.'");
					return false;
				}
				
				//Prevent player from using this command if not in a chat.
				if(!PlayerUUIDInChatsList.contains(pUUID)) {
					sender.sendMessage(notInChat.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Gets current chat and makes a readable list of players in chat, and sends it to the player.
				if(args.length == 1 && PlayerUUIDInChatsList.contains(pUUID)) {
					// The sender's chat is the last chat whose member list contains the UUID
					// exactly.
					String chatName = new String();
					for(String getChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						if(pdata.getStringList("Chats." + getChats).contains(pUUID)) {
							 chatName = getChats;
						}
					}
					ArrayList<String> list = new ArrayList<>();
					// Member UUIDs are turned into names through offline lookups, so offline
					// members are listed as well.
					for(String uuidList : pdata.getStringList("Chats." + chatName)) {
						UUID memberUUID = UUID.fromString(uuidList);
						String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
						list.add(memberName);
					}
					// list.toString() gives "[a, b]" and the substring drops the brackets, leaving
					// "a, b" for !playerlist.
					sender.sendMessage(inChatList.replaceAll("!chatname", chatName.replaceAll("(&([a-fk-o0-9]))","§$2")).replaceAll("!playerlist", list.toString().substring(1,list.toString().length()-1)).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return true;			
				}
			}
			//End /Chat list
			
			//Start /Chat clear [[chatname]/all]
			else if(args[0].equalsIgnoreCase("clear")) {
				// Admin subcommands check only their own jgroupchat.admin.* node.
				if(!(sender.hasPermission("jgroupchat.admin.clear"))) {
					if(!(sender.hasPermission("jgroupchat.admin.clear"))) {
						sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
						return false;
					}
					return false;
				}
				
				if(!(args.length == 2)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat clear [[chat name]/all]'.");
					return false;
				}
				
				// The argument must be either "all" or the exact key of an existing chat.
				if(!args[1].equalsIgnoreCase("all") && !pdata.contains("Chats." + args[1])) {
					sender.sendMessage(chatNotExisting.replaceAll("!chatname", args[1]).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				//Removes all groups from list by clearing each chat entry.
				if(args.length == 2 && args[1].equalsIgnoreCase("all")) {
					// Each chat key is set to null one by one, which leaves the empty "Chats"
					// section in place for the getConfigurationSection lookups elsewhere.
					for(String checkChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						pdata.set("Chats." + checkChats, null);
					}
					sender.sendMessage(removedAllChats.replaceAll("(&([a-fl-o0-9]))","§$2"));
					try {
						pdata.save(dataFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
				//Removes a specific group and users from the list.
				else if(args.length == 2 && pdata.contains("Chats." + (args[1]))) {
					 pdata.set("Chats." + (args[1]),null);
					 // Codes in the template are converted before the chat name is inserted, so &
					 // codes in the name are shown as typed.
					 sender.sendMessage(removedAChat.replaceAll("(&([a-fl-o0-9]))","§$2").replaceAll("!chatname", args[1]));
					 try {
						pdata.save(dataFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			//End /Chat clear [[chatname]/all]
			
			//Start /Chat listchat
			else if(args[0].equalsIgnoreCase("listchat")) {
				if(!(sender.hasPermission("jgroupchat.admin.listchat"))) {
					if(!(sender.hasPermission("jgroupchat.admin.listchat"))) {
						sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
						return false;
					}
					return false;
				}
				
				if(!(args.length == 1)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat listchat'.");
					return false;
				}
				
				//Sends user a list of all chats.
				if(args.length == 1) {
					ArrayList<String> list = new ArrayList<>();
					// Lists every chat key; with no chats the list prints as "[]" and the
					// substring leaves an empty !chatlist.
					for(String checkChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						list.add(checkChats);
					}
					sender.sendMessage(allChatsList.replaceAll("(&([a-fl-o0-9]))","§$2").replaceAll("!chatlist", list.toString().substring(1,list.toString().length()-1)));
					return true;
				}
			}
			//End /Chat listchat
			
			//Start /Chat chatinfo [chatname]
			else if(args[0].equalsIgnoreCase("chatinfo")) {
				if(!(sender.hasPermission("jgroupchat.admin.chatinfo"))) {
					if(!(sender.hasPermission("jgroupchat.admin.chatinfo"))) {
						sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
						return false;
					}
					return false;
				}
				
				if(!(args.length == 2)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat chatinfo [chat name]'.");
					return false;
				}
				
				//Sends user a readable list of all players in a chat.
				ArrayList<String> list = new ArrayList<>();
				// The chat-name list is built only to test whether args[1] is an existing chat
				// key, matched exactly.
				for(String checkChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
					list.add(checkChats);
				}
				if(!list.contains(args[1])) {
					sender.sendMessage(notAChat.replaceAll("(&([a-fl-o0-9]))","§$2").replaceAll("!chatname", args[1]));
					return false;
				}
				if(args.length == 2 && list.contains(args[1])) {
					// The same variable is reused to hold member names, built the same way as in
					// /chat list.
					list = new ArrayList<>();
					for(String uuidList : pdata.getStringList("Chats." + args[1])) {
						UUID memberUUID = UUID.fromString(uuidList);
						String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
						list.add(memberName);
					}
					sender.sendMessage(playersInChat.replaceAll("!chatname", args[1]).replaceAll("!playerlist", list.toString().substring(1,list.toString().length()-1)).replaceAll("(&([a-fl-o0-9]))","§$2"));
				return true;
				}
			}
			//End /Chat chatinfo [chat]
			
			//Start /Chat playerinfo [player]
			else if(args[0].equalsIgnoreCase("playerinfo")) {
				if(!(sender.hasPermission("jgroupchat.admin.playerinfo"))) {
					if(!(sender.hasPermission("jgroupchat.admin.playerinfo"))) {
						sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
						return false;
					}
					return false;
				}
				
				if(!(args.length == 2)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat playerinfo [player]'.");
					return false;
				}
				
				//Checks if player is in a chat or not, if not sends message.
				String infoUUID = Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString();
				if(!PlayerUUIDInChatsList.contains(infoUUID)) {
					sender.sendMessage(playerNotInAChat.replaceAll("!player", args[1]).replaceAll("(&([a-fl-o0-9]))","§$2"));
					return false;
				}
				
				//Sends user a message stating what chat a player is in.
				if(args.length == 2 && PlayerUUIDInChatsList.contains(infoUUID)) {
					String getChat = new String();
					for(String getChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
						for(String whatChat : pdata.getStringList("Chats." + getChats)) {
							if(whatChat.contains(infoUUID)) {
								 getChat = getChats;
							}
						}
					}
					// Codes are converted before !chatname is filled, so & codes in the chat name
					// are shown as typed.
					sender.sendMessage(playerIsInChat.replaceAll("!player", args[1]).replaceAll("(&([a-fl-o0-9]))","§$2").replaceAll("!chatname", getChat));
					return true;
				}
			}
			//End /Chat playerinfo [player]
			
			//Start /Chat reload
			else if(args[0].equalsIgnoreCase("reload")) {
				if(!(sender.hasPermission("jgroupchat.admin.reload"))) {
					if(!(sender.hasPermission("jgroupchat.admin.reload"))) {
						sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
						return false;
					}
					return false;
				}
				
				if(!(args.length == 1)) {
					sender.sendMessage(comUsage.replaceAll("(&([a-fl-o0-9]))","§$2")+" '/Chat reload'.");
					return false;
				}
				
				//Reloads config file.
				if(args.length == 1) {
					// Only config.yml is reread; data.yml stays as held in memory.
					reloadConfig();
					loadMessages();
					sender.sendMessage(reload.replaceAll("(&([a-fl-o0-9]))","§$2"));
					return true;
				}
			}
			//End /Chat reload
			
			else
				sender.sendMessage(helpColor.replaceAll("(&([a-fl-o0-9]))", "§$2")+"Use '/Chat help'");
		}
		//End /Chat
		
		//Start /C [message]
		if(cmd.getName().equalsIgnoreCase("c")) {
			// /c uses the same permission pattern as the user subcommands, with
			// jgroupchat.chatting as the specific node.
			if(!(sender.hasPermission("jgroupchat.chatting") || sender.hasPermission("jgroupchat.user"))) {
				if(sender.hasPermission("jgroupchat.chatting") && sender.hasPermission("jgroupchat.user")) {
					return false;
				}
				sender.sendMessage(denyPerm.replaceAll("(&([a-fl-o0-9]))","§$2"));
				return false;
			}
			
			if(sender.getName().equalsIgnoreCase("console")) {
				sender.sendMessage("You can not use this command from console.");
				return false;
			}
			
			//Checks if player is currently in a chat.
			if(!PlayerUUIDInChatsList.contains(pUUID)) {
				sender.sendMessage("You are not in a chat.");
				return false;
			}
			
			//Adds words from user into a readable format.
			if(PlayerUUIDInChatsList.contains(pUUID)) {
				// Arguments are joined with a space after each one, so "/c hi there" gives "hi
				// there " with a trailing space.
				String myString = ("");
				for(int i = 0; i < args.length; i++)
				    myString += args[i] + " ";
				
				//Strips colors,formats,etc if user doesn't have permission.
				if(!sender.hasPermission("jgroupchat.chat.color")) {
					myString = myString.replaceAll("(&([a-f0-9]))", "");
				}
				if(!sender.hasPermission("jgroupchat.chat.format")) {
					myString = myString.replaceAll("(&([l-o]))", "");
				}
				if(!sender.hasPermission("jgroupchat.chat.magic")) {
					myString = myString.replaceAll("(&([k]))", "");
				}
				
				//Gets current chat the player is talking in.
				String chatName = new String();
				// Finds the sender's chat the same way as leave does, by scanning every member
				// list for the UUID.
				for(String getChats : pdata.getConfigurationSection("Chats").getKeys(false)) {
					for(String whatChat : pdata.getStringList("Chats." + getChats)) {
						if(whatChat.contains(pUUID)) {
							 chatName = getChats;
						}
					}
				}
				
				//Sends message to all online users in the group chat.
				for(String uuidList : pdata.getStringList("Chats." + chatName)) {
					UUID memberUUID = UUID.fromString(uuidList);
					String memberName = Bukkit.getOfflinePlayer(memberUUID).getName();
					for(Player p :  Bukkit.getOnlinePlayers()) {
						if(memberName.equals(p.getName())) {
							String senderDisplayName = ((Player) sender).getDisplayName();
							// The template is filled in order: chat name, code conversion, display
							// name, then the message through replace, which treats the text
							// literally so $ or \ typed by the player cannot act as a group
							// reference.
							p.sendMessage(chatLine.replaceAll("!chatname", chatName).replaceAll("(&([a-fk-o0-9]))","§$2").replaceAll("!playerdisplayname", senderDisplayName).
									replace("!message", myString.replaceAll("(&([a-fk-o0-9]))","§$2")).replaceAll("!player",player));
							// One online player matches each member name, so the inner loop stops
							// after the first match.
							break;
						}
						
					}
				}
				return true;
			}
		}
		//End /C [message]
		return false;
	}
}
