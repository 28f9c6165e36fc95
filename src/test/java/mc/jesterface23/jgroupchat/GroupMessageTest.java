/*
 * Drives the JGroupChat plug-in end to end through ConsoleServer: each test feeds console lines
 * (join, quit, op, perm, or a player's slash command), then checks the name-prefixed messages
 * captured from one output stream and the data.yml the plug-in keeps under the temporary folder. A
 * fresh server and plug-in instance are built before every test. A restart is modelled as stop
 * followed by start over the same folder, so only what reached disk carries across. Checks that an
 * offline, unrelated or prefix-named player gets nothing test who is left out of each broadcast.
 */
package mc.jesterface23.jgroupchat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.ConsoleServer;

//Runs the plug-in in the stand-in server, loaded from the test classpath by its plugin.yml.
class GroupMessageTest {
	/**
	 * A new folder per test, kept across stop and start within that test, so a restart sees the
	 * earlier names.yml and plugins/JGroupChat files.
	 */
	@TempDir
	File folder;
	/**
	 * Collects every line the server prints, from players and the console alike.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private ConsoleServer server;
	
	@BeforeEach
	void start() throws Exception {
		// Also used as the restart step; the server built here registers itself with Bukkit in its
		// constructor, so it must exist before the plug-in is constructed in load.
		server = new ConsoleServer(folder, new PrintStream(output, true, UTF_8));
		// The test class loader finds the plug-in's plugin.yml and config.yml on the test
		// classpath.
		server.load(getClass().getClassLoader());
	}
	
	//Runs console lines and returns what they printed.
	private String run(String... lines) {
		// Clearing first makes the returned text hold only these lines' output, not that of
		// earlier calls.
		output.reset();
		for(String line : lines) {
			server.run(line);
		}
		// println ends each message with "\n", which exact comparisons such as the
		// disabled-plug-in check must include.
		return output.toString(UTF_8);
	}
	
	private YamlConfiguration data() {
		// Rereads the file on every call, so a check sees what was last saved to disk; a missing
		// file gives an empty configuration.
		return YamlConfiguration.loadConfiguration(new File(folder, "plugins/JGroupChat/data.yml"));
	}
	
	private static String uuid(String name) {
		// Gives the same UUID an OnlinePlayer gets, so member lists in data.yml can be compared by
		// name.
		return ConsoleServer.offlineId(name).toString();
	}
	
	//Alex and Sam in Red.
	private void red() {
		// Afterwards Chats.Red lists Alex, then Sam.
		run("join Alex", "join Sam", "Alex /chat create Red", "Alex /chat invite Sam", "Sam /chat accept");
	}
	
	@Test
	void enableWritesFilesAndCommandsAnswer() {
		// Both files exist straight after start, before any command runs.
		assertTrue(new File(folder, "plugins/JGroupChat/config.yml").exists());
		assertTrue(new File(folder, "plugins/JGroupChat/data.yml").exists());
		String out = run("join Alex", "Alex /chat", "Alex /c hi");
		// A bare /chat prints the help lines.
		assertTrue(out.contains("[Alex] §6/Chat create [chat] - Create a group chat."));
		assertTrue(out.contains("[Alex] You are not in a chat."));
	}
	
	@Test
	void chatsAndInvitesSurviveRestart() throws Exception {
		// The invite is only on disk when stop runs; after start a new plug-in instance must read
		// it back for Sam's accept to work.
		run("join Alex", "join Sam", "Alex /chat create Red", "Alex /chat invite Sam");
		server.stop();
		start();
		assertTrue(run("join Alex", "join Sam", "Sam /chat accept").contains("[Alex] §7[Red§7] §eSam §7(Sam) joined the chat."));
		//An unreadable data.yml turns the plug-in off and stays as it was.
		server.stop();
		Path data = folder.toPath().resolve("plugins/JGroupChat/data.yml");
		// "Chats: [" is not valid YAML, so reading data.yml fails on the next start.
		Files.writeString(data, "Chats: [");
		start();
		// This exact line comes from the stub PluginCommand when the plug-in is disabled, so the
		// executor never ran.
		assertEquals("[Alex] /chat can not run: its plug-in is disabled.\n", run("join Alex", "Alex /chat leave"));
		server.stop();
		// Read after stop, so a save made while disabling would also show here.
		assertEquals("Chats: [", Files.readString(data));
	}
	
	@Test
	void helpShowsAdminLinesToOpsOnly() {
		String out = run("join Alex", "Alex /chat help");
		assertTrue(out.contains("/Chat leave - Leave your current chat."));
		assertFalse(out.contains("*Admin"));
		// An op passes every permission check, so the admin lines appear in the help text.
		assertTrue(run("op Alex", "Alex /chat").contains("[Alex] §6*Admin - /Chat listchat - List all chats"));
	}
	
	@Test
	void createMakesCreatorOnlyMember() {
		assertTrue(run("join Alex", "Alex /chat create Red").contains("[Alex] §aYou created the chat Red§a."));
		// The creator is the chat's sole member.
		assertEquals(List.of(uuid("Alex")), data().getStringList("Chats.Red"));
	}
	
	@Test
	void leaveTellsOthersAndLastOneRemovesChat() {
		red();
		// Bob stays a member after quitting; Ale is online, in no chat, and has a name that is a
		// prefix of Alex's.
		run("join Bob", "Alex /chat invite Bob", "Bob /chat accept", "quit Bob", "join Ale");
		String out = run("Sam /chat leave");
		assertTrue(out.contains("[Alex] §7[Red§7] §eSam §7(Sam) left the chat."));
		assertFalse(out.contains("[Ale]"));
		// Sam is removed, the others keep their order, and offline Bob is still listed.
		assertEquals(List.of(uuid("Alex"), uuid("Bob")), data().getStringList("Chats.Red"));
		// Bob must rejoin to leave; once the last member leaves, the whole Chats.Red key is gone.
		run("Alex /chat leave", "join Bob", "Bob /chat leave");
		assertFalse(data().contains("Chats.Red"));
	}
	
	@Test
	void inviteTellsBothAndExpires() {
		String out = run("join Alex", "join Sam", "Alex /chat create Red", "Alex /chat invite Sam");
		assertTrue(out.contains("[Alex] §aYou invited Sam to Red§a."));
		assertTrue(out.contains("[Sam] §aAlex invited you to Red§a."));
		assertEquals("Red", data().getString("Invites." + uuid("Sam")));
		// The invite lasts 1200 ticks (60 seconds at 20 ticks a second): after 1199 it is still
		// saved, and the next tick removes it.
		server.tick(1199);
		assertTrue(data().contains("Invites." + uuid("Sam")));
		server.tick(1);
		assertFalse(data().contains("Invites." + uuid("Sam")));
	}
	
	@Test
	void acceptJoinsAndTellsMembers() {
		run("join Alex", "join Sam", "join Ale", "Alex /chat create Red", "Alex /chat invite Sam");
		String out = run("Sam /chat accept");
		assertTrue(out.contains("[Alex] §7[Red§7] §eSam §7(Sam) joined the chat."));
		assertFalse(out.contains("[Ale]"));
		assertTrue(out.contains("[Sam] §7[Red§7] §eSam §7(Sam) joined the chat."));
		assertEquals(List.of(uuid("Alex"), uuid("Sam")), data().getStringList("Chats.Red"));
		assertFalse(data().contains("Invites." + uuid("Sam")));
		// With Sam offline, the broadcast for Bob's accept must still reach Bob, the joiner.
		run("join Bob", "Alex /chat invite Bob", "quit Sam");
		assertTrue(run("Bob /chat accept").contains("[Bob] §7[Red§7] §eBob §7(Bob) joined the chat."));
	}
	
	@Test
	void denyDropsInvite() {
		run("join Alex", "join Sam", "Alex /chat create Red", "Alex /chat invite Sam");
		assertTrue(run("Sam /chat deny").contains("[Sam] §eYou declined the chat invite."));
		assertFalse(data().contains("Invites." + uuid("Sam")));
		assertEquals(List.of(uuid("Alex")), data().getStringList("Chats.Red"));
	}
	
	@Test
	void listNamesMembersOfflineToo() {
		red();
		// Sam is offline but still named, so member names do not depend on who is online.
		assertTrue(run("quit Sam", "Alex /chat list").contains("[Alex] §aPlayers in Red§a: §fAlex, Sam"));
	}
	
	@Test
	void messageReachesOnlineMembersOnly() {
		red();
		// Samuel's name starts with Sam and he has his own chat Blue, so a prefix mix-up would
		// send him Red's message.
		String out = run("join Samuel", "Samuel /chat create Blue", "Sam /c hello all");
		// A chat line ends in a space after the text.
		assertTrue(out.contains("[Alex] §7[Red§7] §fSam §8(Sam)§7: §fhello all "));
		assertTrue(out.contains("[Sam] §7[Red§7] §fSam §8(Sam)§7: §fhello all "));
		assertFalse(out.contains("[Samuel] §7"));
		// An exact comparison: as Blue's sole member, Samuel gets just one line.
		assertEquals("[Samuel] §7[Blue§7] §fSamuel §8(Samuel)§7: §fhi \n", run("Samuel /c hi"));
		// "$" and "\" are special in a regex replacement string, so this checks both pass through
		// unchanged.
		assertTrue(run("quit Alex", "Sam /c $5 a\\b").contains("[Sam] §7[Red§7] §fSam §8(Sam)§7: §f$5 a\\b "));
	}
	
	@Test
	void listchatListsAllChats() {
		red();
		// Chats are listed in the order they were made.
		assertTrue(run("join Bob", "op Bob", "Bob /chat create Blue", "Bob /chat listchat").contains("[Bob] §aChats: §fRed, Blue"));
	}
	
	@Test
	void clearRemovesOneChatOrAll() {
		// Ballers contains "all", so clearing it must not act like clear all.
		run("join Alex", "join Bob", "op Alex", "Alex /chat create Ballers", "Bob /chat create Blue");
		assertTrue(run("Alex /chat clear Ballers").contains("[Alex] §aRemoved the chat Ballers§a."));
		// List.copyOf keeps the key order, so this also shows only Blue remains.
		assertEquals(List.of("Blue"), List.copyOf(data().getConfigurationSection("Chats").getKeys(false)));
		// The all keyword works in capitals too.
		assertTrue(run("Alex /chat clear ALL").contains("[Alex] §aRemoved all chats."));
		assertTrue(data().getConfigurationSection("Chats").getKeys(false).isEmpty());
	}
	
	@Test
	void chatinfoNamesMembers() {
		red();
		// Alex is offline but still listed.
		assertTrue(run("op Sam", "quit Alex", "Sam /chat chatinfo Red").contains("[Sam] §aPlayers in Red§a: §fAlex, Sam"));
	}
	
	@Test
	void playerinfoNamesChat() {
		red();
		// An offline player's chat can still be looked up by name.
		assertTrue(run("op Sam", "quit Alex", "Sam /chat playerinfo Alex").contains("[Sam] §aAlex is in the chat Red§a."));
	}
	
	@Test
	void reloadUsesEditedMessage() throws Exception {
		Path config = folder.toPath().resolve("plugins/JGroupChat/config.yml");
		// Only the file on disk changes; the message shows up once reload has reread config.yml.
		Files.writeString(config, Files.readString(config).replace("You are not in a chat.", "No chat here."));
		assertTrue(run("join Alex", "op Alex", "Alex /chat reload", "Alex /chat leave").contains("[Alex] §cNo chat here."));
	}
	
	@Test
	void codesNeedTheirPermissions() {
		run("join Alex", "join Sam", "op Sam");
		// Alex has neither op nor granted nodes, so his & codes are dropped from both the chat
		// name and the message.
		assertTrue(run("Alex /chat create &cR&lE&kD", "Alex /c &ahi &lyou &kall").contains("§fAlex §8(Alex)§7: §fhi you all "));
		// "&cR&lE&kD" becomes the key RED once its codes are dropped.
		assertTrue(data().contains("Chats.RED"));
		// As an op, Sam's & codes are turned into § codes and kept.
		assertTrue(run("Sam /chat create &cB&lL&kUE").contains("[Sam] §aYou created the chat §cB§lL§kUE§a."));
		assertTrue(run("Sam /c &ahi &lyou &kall").contains("§7: §f§ahi §lyou §kall "));
	}
	
	@Test
	void lengthLimitSkipsCodes() {
		run("join Alex", "op Alex");
		// After &c come 17 letters, A to Q, which is refused; A to P, 16 letters, passes, so codes
		// do not count toward the limit.
		assertTrue(run("Alex /chat create &cABCDEFGHIJKLMNOPQ").contains("[Alex] §cA chat name can have at most 16 characters."));
		assertTrue(run("Alex /chat create &cABCDEFGHIJKLMNOP").contains("[Alex] §aYou created the chat"));
	}
	
	@Test
	void createRefusedInChatOrForNameInUse() {
		red();
		// Sam is already a member of Red.
		assertTrue(run("Sam /chat create Blue").contains("[Sam] §cLeave Red§c before you join another chat."));
		// Without op, Bob's "&cRed" loses its code and then clashes with the existing Red.
		assertTrue(run("join Bob", "Bob /chat create &cRed").contains("[Bob] §cThe chat Red§c already exists."));
		// A '.' would split a configuration path into two keys; both names get the usage line and
		// leave Red unchanged.
		assertEquals("[Bob] §cWrong command usage. Try '/Chat create [chat name]'.\n".repeat(2), run("Bob /chat create Red.x", "Bob /chat create $5"));
		assertEquals(List.of(uuid("Alex"), uuid("Sam")), data().getStringList("Chats.Red"));
	}
	
	@Test
	void inviteRefusals() {
		red();
		run("join Bob", "Bob /chat create Blue");
		// Case is ignored when matching the inviter's own name.
		assertTrue(run("Alex /chat invite alex").contains("[Alex] §cYou can not invite yourself."));
		assertTrue(run("Alex /chat invite Zed").contains("[Alex] §cZed is not online."));
		// "le" lies inside Alex's name but no online name starts with it, so it names nobody.
		assertTrue(run("Alex /chat invite le").contains("[Alex] §cle is not online."));
		assertTrue(run("Alex /chat invite Bob").contains("[Alex] §cBob is already in a chat."));
		assertTrue(run("join Zed", "Zed /chat invite Alex").contains("[Zed] §cYou are not in a chat."));
	}
	
	@Test
	void acceptAndDenyNeedInvite() {
		run("join Alex", "join Sam", "Alex /chat create Red", "Alex /chat invite Sam", "Sam /chat create Blue");
		// A pending invite is refused while the player already has a chat of their own.
		assertTrue(run("Sam /chat accept").contains("[Sam] §cLeave Blue§c before you join another chat."));
		// Bob has no invite, so accept and deny give the same line.
		assertEquals("[Bob] §cYou have no chat invite.\n".repeat(2), run("join Bob", "Bob /chat accept", "Bob /chat deny"));
	}
	
	@Test
	void adminCommandsNeedPermission() {
		String out = run("join Alex", "Alex /chat listchat", "Alex /chat clear all", "Alex /chat chatinfo Red", "Alex /chat playerinfo Alex", "Alex /chat reload");
		// Without op or granted nodes, each of the five admin commands is refused.
		assertEquals("[Alex] §cYou do not have permission to use this command.\n".repeat(5), out);
		// Granting one node enables only that admin command.
		assertTrue(run("perm Alex jgroupchat.admin.listchat", "Alex /chat listchat").contains("[Alex] §aChats: "));
	}
	
	@Test
	void wrongArgumentCountsShowUsage() {
		String out = run("join Alex", "op Alex", "Alex /chat help me", "Alex /chat create", "Alex /chat leave now", "Alex /chat invite", "Alex /chat clear", "Alex /chat playerinfo");
		assertTrue(out.contains("[Alex] §cWrong command usage. Try '/Chat help'."));
		assertTrue(out.contains("[Alex] §cWrong command usage. Try '/Chat create [chat name]'."));
		assertTrue(out.contains("[Alex] §cWrong command usage. Try '/Chat leave'."));
		assertTrue(out.contains("[Alex] §cWrong command usage. Try '/Chat invite [player]'."));
		assertTrue(out.contains("[Alex] §cWrong command usage. Try '/Chat clear [[chat name]/all]'."));
		assertTrue(out.contains("[Alex] §cWrong command usage. Try '/Chat playerinfo [player]'."));
	}
	
	@Test
	void consoleRefusedAndUnknownSubcommandPointsToHelp() {
		// The console passes every permission check but is still refused.
		assertEquals("[CONSOLE] You can not use this command from console.\n", run("/chat list"));
		// An unknown subcommand gets a pointer to help, not an error.
		assertEquals("[Alex] §6Use '/Chat help'\n", run("join Alex", "Alex /chat dance"));
	}
}
