// Stand-in for the Paper server's console: it loads the plug-in and plays the players' part.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Reads lines from standard input until "stop":
 * join NAME ADDRESS [op], quit NAME, chat NAME TEXT, cmd NAME COMMAND LINE,
 * click NAME SLOT, drag NAME, view NAME; any other line is a console command.
 */
public final class Console {

    private Console() {
    }

    /** The argument is the plugins folder, plugins by default. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.load(new File(args.length > 0 ? args[0] : "plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            handle(server, line);
        }
        server.shutdown();
    }

    public static void handle(Server server, String line) {
        String[] words = line.trim().split(" +", 3);
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> {
                    String[] rest = words[2].split(" +");
                    server.join(words[1], rest[0], rest.length > 1 && rest[1].equals("op"));
                }
                case "quit" -> server.quit(player(server, words[1]));
                case "chat" -> server.chat(player(server, words[1]), words[2]);
                case "cmd" -> server.command(player(server, words[1]), strip(words[2]));
                case "click" -> server.click(player(server, words[1]), Integer.parseInt(words[2]));
                case "drag" -> server.drag(player(server, words[1]));
                case "view" -> server.view(player(server, words[1]));
                default -> server.dispatchCommand(server.getConsoleSender(), strip(line.trim()));
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            server.print("Usage: join NAME ADDRESS [op] | quit NAME | chat NAME TEXT | cmd NAME COMMAND"
                    + " | click NAME SLOT | drag NAME | view NAME | stop | a console command");
        } catch (Exception exception) {
            server.print("Error: " + exception.getMessage());
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static String strip(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }
}
