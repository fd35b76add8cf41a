// The launcher: plays the game's part for the mod on the stand-in host. Loads the mod from its @Mod
// class, starts the server, logs in an op player with a client, and reads what the player does from
// standard input (see README).
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;

public final class Launcher {
    public static final String MOD_CLASS = "de.peldedor.command.RkdCommand";

    public final MinecraftServer server;
    public final Minecraft mc;
    /** The player whose keyboard and mouse the console is. */
    public final ServerPlayer player;
    /** 20 ticks a second, as the game runs; tests run ticks back to back. */
    private final boolean paced;

    public Launcher(Path runDir, boolean paced) {
        this.paced = paced;
        if (System.getProperty("peldedor.configDir") == null)
            System.setProperty("peldedor.configDir", runDir.resolve("config").toString());
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.bootstrap();
        ModLoader.load(MOD_CLASS);
        server = new MinecraftServer(runDir);
        server.startServer();
        player = join("Dev", true);
        mc = Minecraft.m_91087_();
        mc.login(player);
        tick(1);
    }

    public static void main(String[] args) throws IOException {
        Launcher l = new Launcher(Path.of(args.length > 0 ? args[0] : "run"), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Out.print("Ready: type /command ..., tick N, screen, pos, quit");
        String line;
        while ((line = in.readLine()) != null)
            if (!l.run(line)) return;
        l.quit();
    }

    public ServerPlayer join(String name, boolean op) {
        ServerPlayer p = ServerPlayer.createStub(server, name);
        server.m_6846_().placeNewPlayer(p, op);
        return p;
    }

    /** Runs one console line; false after quit. */
    public boolean run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            boolean more = word(line);
            // The game draws frames between ticks: the client handles what arrived and looks again.
            if (more) mc.frame();
            return more;
        } catch (RuntimeException e) {
            Out.print("[launcher] " + line + ": " + e);
            e.printStackTrace(System.out);
            return true;
        }
    }

    private boolean word(String line) {
        if (line.startsWith("/")) {
            command(player, line);
            return true;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "as" -> {
                ServerPlayer p = server.m_6846_().m_11255_(w[1]);
                if (p == null) Out.print("[launcher] no player " + w[1]);
                else command(p, line.substring(line.indexOf('/')));
            }
            case "login" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "screen" -> mc.describeScreen(w.length > 1 && w[1].equals("all")).forEach(Out::print);
            case "click" -> {
                // a trailing "shift" holds shift during the click
                boolean shift = w[w.length - 1].equals("shift");
                int n = shift ? w.length - 1 : w.length;
                net.minecraft.client.gui.screens.Screen.shiftDown = shift;
                if (n >= 3) mc.clickAt(Double.parseDouble(w[1]), Double.parseDouble(w[2]), n > 3 ? Integer.parseInt(w[3]) : 0);
                else if (!mc.clickWidget(Integer.parseInt(w[1]))) Out.print("[launcher] no widget " + w[1]);
                net.minecraft.client.gui.screens.Screen.shiftDown = false;
            }
            case "type" -> {
                String text = line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "";
                if (!mc.typeInto(Integer.parseInt(w[1]), text)) Out.print("[launcher] no text box " + w[1]);
            }
            case "press" -> mc.pressKey(w[1]);
            case "scroll" -> mc.scroll(Double.parseDouble(w[1]));
            case "close" -> mc.closeScreen();
            case "key" -> {
                if (!mc.pressMapping(w[1])) Out.print("[launcher] no key mapping " + w[1]);
            }
            case "hud" -> mc.describeHud().forEach(Out::print);
            case "give" -> {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(w[1]));
                if (item == null || item == Items.f_41852_) Out.print("[launcher] no item " + w[1]);
                else {
                    ItemStack given = new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    player.giveStub(given.m_41777_());
                    Out.print("[give] " + given.m_41613_() + " " + w[1] + " (slot " + player.m_150109_().m_36030_(given) + ")");
                }
            }
            case "slot" -> player.m_150109_().f_35977_ = Integer.parseInt(w[1]);
            // Q: one of the selected stack; "all" the whole stack, as Ctrl+Q
            case "drop" -> player.dropSelectedStub(w.length > 1 && w[1].equals("all"));
            case "use" -> {
                if (clickInput(InputEvent.InteractionKeyMappingTriggered.USE, mc.f_91066_.f_92095_)) {
                    useOnClient();
                    player.useItemStub(InteractionHand.MAIN_HAND);
                }
            }
            case "useon" -> {
                if (clickInput(InputEvent.InteractionKeyMappingTriggered.USE, mc.f_91066_.f_92095_))
                    player.useItemOnStub(pos(w, 1), Direction.UP, InteractionHand.MAIN_HAND);
            }
            case "attack" -> {
                if (clickInput(InputEvent.InteractionKeyMappingTriggered.ATTACK, mc.f_91066_.f_92096_)) {
                    // a living thing standing in that block is hit instead of the block
                    BlockPos at = pos(w, 1);
                    // The game attacks whatever the crosshair's ray meets; here the first living
                    // entity other than the player found inside the named block's box is hit, and
                    // the block takes the attack only when no such entity is there.
                    var hit = player.m_9236_().m_6443_(LivingEntity.class, new AABB(at), e -> e != player && e.m_6084_());
                    if (!hit.isEmpty()) player.attackEntityStub(hit.get(0));
                    else player.attackBlockStub(at, Direction.UP);
                }
            }
            case "lookat" -> player.lookAtStub(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "tp" -> player.m_6021_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "gamemode" -> player.m_143403_(GameType.m_46400_(w[1].toLowerCase(Locale.ROOT)));
            case "pos" -> {
                BlockPos feet = player.m_20183_();
                Out.print("[pos] " + player.m_9236_().m_46472_().m_135782_() + " " + String.format(Locale.ROOT, "%.1f %.1f %.1f",
                        player.m_20185_(), player.m_20186_(), player.m_20189_()) + " on " + player.m_9236_().m_8055_(feet.m_7495_()).asString());
            }
            case "inv" -> {
                var inv = player.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++)
                    if (!inv.m_8020_(i).m_41619_()) Out.print("[inv] " + i + (i == inv.f_35977_ ? "*" : "") + " " + inv.m_8020_(i)
                            + " \"" + inv.m_8020_(i).m_41786_().getString() + "\""
                            + (inv.m_8020_(i).m_41763_() ? " damage " + inv.m_8020_(i).m_41773_() + "/" + inv.m_8020_(i).m_41776_() : ""));
                Out.print("[inv] mode " + player.f_8941_.m_9290_().m_46405_());
            }
            case "block" -> Out.print("[block] " + player.m_9236_().m_8055_(pos(w, 1)).asString());
            case "explode" -> player.m_9236_().m_254849_(null, Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), Float.parseFloat(w[4]), Level.ExplosionInteraction.TNT);
            case "suggest" -> Out.print("[suggest] " + String.join(" ",
                    server.m_129892_().completions(player.m_20203_(), line.substring(line.indexOf(' ') + 1))));
            case "quit" -> {
                quit();
                return false;
            }
            default -> Out.print("[launcher] unknown word " + w[0] + " " + Arrays.toString(w));
        }
        return true;
    }

    /** The client's mouse click (button 0 attack, 1 use) with the main hand: false when a listener cancels it. */
    private boolean clickInput(int button, KeyMapping key) {
        return !MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, InteractionHand.MAIN_HAND));
    }

    /**
     * The client's half of a right click in the air, before the server's: RightClickItem on the LocalPlayer (canceled = no
     * use), then the held stack's use on the ClientLevel. The LocalPlayer's inventory is the server player's, so the
     * stack the server's use leaves is the one kept.
     */
    private void useOnClient() {
        LocalPlayer lp = mc.f_91074_;
        if (lp == null || player.m_5833_()) return;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(lp, InteractionHand.MAIN_HAND))) return;
        ItemStack stack = lp.m_21120_(InteractionHand.MAIN_HAND);
        if (!stack.m_41619_()) stack.m_41682_(mc.f_91073_, lp, InteractionHand.MAIN_HAND);
    }

    public void command(ServerPlayer p, String line) {
        server.m_129892_().m_230957_(p.m_20203_(), line);
    }

    /** N ticks of server and client; paced at 20 a second. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            long t0 = System.nanoTime();
            // Server and client tick one after the other on this single thread, where the game
            // runs them on separate threads.
            server.tickServer();
            mc.clientTick();
            long left = 50_000_000L - (System.nanoTime() - t0);
            // A tick that takes longer than 50 ms only skips the sleep, and later ticks are not
            // run sooner to make up the lost time as the game's server loop does.
            if (paced && left > 0) {
                try {
                    Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void quit() {
        mc.login(null);
        server.stopServer();
        Out.print("[launcher] server stopped");
    }

    private static BlockPos pos(String[] w, int i) {
        return BlockPos.m_274561_(Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }
}
