// Stand-in for a Minecraft server's console (no Minecraft server is served by any registry here).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;

/**
 * Starts a Server in a folder, loads the plug-in jar and runs 20 ticks a second, taking one line of
 * standard input at a time:
 * <pre>
 *   &lt;player&gt; join | quit | /command args | move x y z | click slot [left|right] | tab /command args
 *   op &lt;player&gt; | give &lt;player&gt; &lt;material&gt; [amount] | tp &lt;player&gt; x y z | /command args | stop
 * </pre>
 * End of input stops the server as "stop" does.
 */
public final class ConsoleServer {
    private static final String STOP = "stop";

    private ConsoleServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: ConsoleServer <plugin jar> [server folder]");
            return;
        }
        Server server = new Server(new File(args.length > 1 ? args[1] : "server"));
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(STOP);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long tickStart = System.nanoTime();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equals(STOP)) {
                    server.stop();
                    return;
                }
                try {
                    handle(server, line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
            server.tick(1);
            // Each pass sleeps out the rest of its 50 ms, and a tick that runs over is not made
            // up, unlike a vanilla server, which runs missed ticks back to back when it falls
            // behind.
            long left = TimeUnit.MILLISECONDS.toNanos(50) - (System.nanoTime() - tickStart);
            if (left > 0) TimeUnit.NANOSECONDS.sleep(left);
        }
    }

    private static void handle(Server server, String line) {
        if (line.isEmpty()) return;
        String[] words = line.split("\\s+");
        // Here a console command needs the leading slash, where a real server's console takes
        // commands without one.
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line);
            return;
        }
        boolean serverLine = words[0].equals("op") || words[0].equals("give") || words[0].equals("tp");
        if (!serverLine && words.length > 1 && words[1].equals("join")) {
            server.join(words[0]);
            return;
        }
        Player player = words.length > 1 ? Bukkit.getPlayerExact(serverLine ? words[1] : words[0]) : null;
        if (player == null) {
            server.print("No such player online: " + line);
            return;
        }
        String rest = line.substring(line.indexOf(' ') + 1).trim();
        switch (serverLine ? words[0] : words[1]) {
            case "op":
                player.setOp(true);
                server.print("Made " + player.getName() + " a server operator");
                break;
            case "give":
                player.getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase()),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1));
                break;
            case "tp":
                player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4])), TeleportCause.COMMAND);
                break;
            case "quit":
                server.quit(player);
                break;
            case "move":
                server.move(player, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                break;
            case "click":
                server.click(player, Integer.parseInt(words[2]),
                        words.length > 3 && words[3].equals("right") ? ClickType.RIGHT : ClickType.LEFT);
                break;
            case "tab":
                server.print("[" + player.getName() + "] completions: " + server.tabComplete(player, rest.substring(4)));
                break;
            default:
                if (words[1].startsWith("/")) {
                    server.dispatch(player, rest);
                } else {
                    server.print("Unknown console line: " + line);
                }
        }
    }
}
