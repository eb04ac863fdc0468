package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/* Stand-in for Minecraft's Main: the members the mod calls, in their plainest working form. */
/**
 * The stand-in host: a client with its integrated server, one level and one local player in a game folder. It
 * constructs the {@code @Mod} class, registers the {@code @Mod.EventBusSubscriber} classes on the Forge bus, posts
 * the events of a run, and reads lines: {@code /...} runs a command as the player; {@code tick N},
 * {@code click [place [n]]}, {@code rightclick <place>}, {@code type <text>}, {@code key <name>}, {@code scroll <n> [place]},
 * {@code drag <place> <place>}, {@code file <path>}, {@code use}, {@code entities}, {@code close}, {@code quit}; the mouse and keys go through the
 * {@code MouseHandler} and {@code KeyboardHandler}, with {@code shift+}, {@code ctrl+}, {@code alt+} held. It prints the
 * chat, each screen change, and the text that a frame draws (the HUD, the open screen, the toasts) when it changes.
 * <p>Arguments: {@code [--gameDir <folder>] [--mod <class>]}; without a folder it uses a temp one, without a class
 * it finds the {@code @Mod} class on the class path.
 */
public class Main {
    public final Minecraft client;
    public final IntegratedServer server = new IntegratedServer();
    public final ServerPlayer player;
    private final PrintStream out;
    private int printedMessages;
    private int printedClientMessages;
    private List<String> printedText = List.of();
    private GuiGraphics lastFrame;

    public Main(Path gameDir, String modClass, PrintStream out) throws ReflectiveOperationException, IOException {
        this.out = out;
        FMLPaths.setGameDir(gameDir);
        server.setWorldPath(gameDir.resolve("saves").resolve("world"));
        client = new Minecraft(gameDir.toFile());
        Minecraft.SCREEN_LISTENERS.add(this::printScreen);
        client.m_91106_().listener = sound -> out.println("[sound] " + sound);
        ServerLevel level = new ServerLevel(server);
        server.setOverworld(level);
        client.setServer(server);
        List<Class<?>> classes = annotatedClasses();
        Class<?> mod = modClass != null ? Class.forName(modClass)
                : classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst().orElse(null);
        if (mod != null) {
            mod.getConstructor().newInstance();
            out.println("[host] loaded " + mod.getAnnotation(Mod.class).value());
        }
        // As the loader does once the mod is constructed.
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        server.m_129892_();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        // The one who opens a single player world with cheats on is an operator.
        server.setOperator(profile, 4);
        player = new ServerPlayer(server, level, profile);
        server.getPlayers().add(player);
        level.m_7967_(player);
        client.f_91073_ = new ClientLevel();
        client.f_91074_ = new LocalPlayer(client.f_91073_, profile);
        // As the server tells the client at login: its player is in the client level under the server's entity id.
        client.f_91074_.m_20234_(player.m_19879_());
        client.f_91073_.m_104627_(player.m_19879_(), client.f_91074_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        printChat();
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = null;
        String modClass = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            else if (args[i].equals("--mod")) modClass = args[i + 1];
        }
        Main host = new Main(gameDir != null ? gameDir : Files.createTempDirectory("narrativecraft-run"), modClass, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.handle(line.strip())) {
        }
        host.stop();
    }

    /** Runs one line; false once it is {@code quit}. What the line throws is printed, and the run goes on. */
    public boolean handle(String line) {
        try {
            return run(line);
        } catch (RuntimeException e) {
            out.println("[host] " + line + ": " + e);
            return true;
        }
    }

    private boolean run(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Screen screen = client.f_91080_;
        int modifiers = 0;
        if (List.of("click", "rightclick", "key", "scroll", "drag").contains(words[0])) {
            // shift+, ctrl+ and alt+ before the argument hold those keys: GLFW's modifier bits 1, 2 and 4.
            for (int i; rest.indexOf('+') > 0 && (i = MODIFIERS.indexOf(rest.substring(0, rest.indexOf('+')).toLowerCase(java.util.Locale.ROOT))) >= 0; ) {
                modifiers |= 1 << i;
                rest = rest.substring(rest.indexOf('+') + 1);
            }
        }
        String argument = rest;
        int mods = modifiers;
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), line);
        } else if (words[0].equals("tick")) {
            for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) tick();
        } else if (List.of("click", "rightclick", "type", "close", "scroll", "drag").contains(words[0]) && screen == null
                && !(words[0].endsWith("click") && rest.isEmpty())) {
            out.println("[host] no screen is open");
        } else if (words[0].equals("click") || words[0].equals("rightclick")) {
            // With no screen open, the click is in the world, where the mouse is.
            double[] at = screen == null ? mouse() : rest.isEmpty() ? freeSpot(screen) : place(screen, rest);
            int button = words[0].equals("click") ? 0 : 1;
            if (at == null) out.println("[host] no widget or text '" + rest + "'");
            else holding(mods, () -> {
                moveMouse(at);
                client.f_91067_.m_91530_(window(), button, 1, mods);
                client.f_91067_.m_91530_(window(), button, 0, mods);
            });
        } else if (words[0].equals("drag")) {
            // The first split of the words into two places that both resolve.
            String[] parts = rest.split(" ");
            double[] from = null, to = null;
            for (int i = 1; i < parts.length && to == null; i++) {
                from = place(screen, String.join(" ", Arrays.copyOfRange(parts, 0, i)));
                to = from == null ? null : place(screen, String.join(" ", Arrays.copyOfRange(parts, i, parts.length)));
            }
            double[] start = from, end = to;
            if (end == null) out.println("[host] no widget, text or x,y for both ends of '" + rest + "'");
            else holding(mods, () -> {
                moveMouse(start);
                client.f_91067_.m_91530_(window(), 0, 1, mods);
                moveMouse(end);
                client.f_91067_.m_91530_(window(), 0, 0, mods);
            });
        } else if (words[0].equals("scroll")) {
            String[] parts = rest.split(" ", 2);
            double[] at = parts.length > 1 ? place(screen, parts[1]) : null;
            if (parts.length > 1 && at == null) out.println("[host] no widget, text or x,y '" + parts[1] + "'");
            else holding(mods, () -> {
                if (at != null) moveMouse(at);
                client.f_91067_.m_91526_(window(), 0, Double.parseDouble(parts[0]));
            });
        } else if (words[0].equals("type")) {
            rest.chars().forEach(c -> screen.m_5534_((char) c, 0));
        } else if (words[0].equals("close")) {
            screen.m_7379_();
        } else if (words[0].equals("key")) {
            holding(mods, () -> {
                client.f_91068_.m_90893_(window(), keyCode(argument), 0, 1, mods);
                client.f_91068_.m_90893_(window(), keyCode(argument), 0, 0, mods);
            });
        } else if (words[0].equals("file")) {
            // The desktop's file dialog: the path that the next one answers.
            TinyFileDialogs.answerNext(rest.isEmpty() ? null : rest);
        } else if (words[0].equals("use")) {
            // The use key in the world; an open screen takes the keys.
            if (screen != null) out.println("[host] a screen is open");
            else MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1));
        } else if (words[0].equals("entities")) {
            // What the player would see of the world: each entity of the level, where it stands.
            for (net.minecraft.world.entity.Entity e : player.m_284548_().m_8583_()) {
                out.println("[entity] " + e.m_7755_().getString() + " " + e.m_20185_() + ", " + e.m_20186_() + ", " + e.m_20189_());
            }
        } else if (words[0].equals("quit")) {
            return false;
        } else if (!line.isEmpty()) {
            out.println("[host] unknown: " + line + " (/command, tick N, click [<place> [n]], rightclick <place>, type <text>, key <name>,"
                    + " scroll <n> [<place>], drag <place> <place>, file <path>, use, entities, close, quit; a place is a label or x,y;"
                    + " shift+, ctrl+, alt+ before click's, key's, scroll's or drag's argument hold those keys)");
        }
        printChat();
        printText();
        return true;
    }

    private static final List<String> MODIFIERS = List.of("shift", "ctrl", "alt");

    private long window() {
        return client.m_91268_().m_85439_();
    }

    /** Runs an input with the modifier keys of these GLFW bits held down, pressed before it and released after. */
    private void holding(int modifiers, Runnable input) {
        for (int i = 0; i < MODIFIERS.size(); i++) {
            if ((modifiers & 1 << i) != 0) client.f_91068_.m_90893_(window(), 340 + i, 0, 1, modifiers);
        }
        try {
            input.run();
        } finally {
            for (int i = 0; i < MODIFIERS.size(); i++) {
                if ((modifiers & 1 << i) != 0) client.f_91068_.m_90893_(window(), 340 + i, 0, 0, modifiers);
            }
        }
    }

    /** The mouse's place in GUI coordinates. */
    private double[] mouse() {
        double scale = (double) client.m_91268_().m_85445_() / client.m_91268_().m_85441_();
        return new double[]{client.f_91067_.m_91589_() * scale, client.f_91067_.m_91594_() * scale};
    }

    /** Moves the mouse to a place in GUI coordinates, through the window's cursor event. */
    private void moveMouse(double[] at) {
        double scale = (double) client.m_91268_().m_85441_() / client.m_91268_().m_85445_();
        client.f_91067_.m_91561_(window(), at[0] * scale, at[1] * scale);
    }

    /**
     * A place in GUI coordinates: {@code x,y}; or the middle of the open screen's widget with that label, else of the
     * text that the last frame drew (HUD or screen); a label ending with a number n takes the n-th of several.
     */
    private double[] place(Screen screen, String label) {
        if (label.matches("-?[\\d.]+,-?[\\d.]+")) {
            return Arrays.stream(label.split(",")).mapToDouble(Double::parseDouble).toArray();
        }
        String[] numbered = label.split(" (?=\\d+$)");
        for (int n = 1; n <= (numbered.length > 1 ? 2 : 1); n++) {
            String text = n == 1 ? label : numbered[0];
            int index = n == 1 ? 0 : Integer.parseInt(numbered[1]) - 1;
            List<AbstractWidget> widgets = widgets(screen, text);
            if (index >= 0 && index < widgets.size()) {
                AbstractWidget w = widgets.get(index);
                return new double[]{w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0};
            }
            float[] drawn = index >= 0 && lastFrame != null ? lastFrame.placeOf(text, index) : null;
            if (drawn != null) return new double[]{drawn[0], drawn[1]};
        }
        return null;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tickServer(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // The client level's time goes on with the server's.
        client.f_91073_.tickTime();
        if (client.f_91080_ != null) client.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame();
    }

    /** One frame, as the game renderer draws it: the HUD (Forge's events around it), the open screen, the toasts; the text drawn. */
    public List<String> frame() {
        GuiGraphics graphics = new GuiGraphics();
        Window window = client.m_91268_();
        float partialTick = client.m_91296_();
        if ((!client.f_91066_.f_92062_ || client.f_91080_ != null)
                && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        }
        if (client.f_91080_ != null) client.f_91080_.m_88315_(graphics, (int) mouse()[0], (int) mouse()[1], partialTick);
        client.m_91300_().m_94920_(graphics);
        lastFrame = graphics;
        return graphics.drawnText();
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayers().remove(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        printChat();
    }

    private static List<AbstractWidget> widgets(Screen screen, String label) {
        return screen.m_6702_().stream().filter(w -> w instanceof AbstractWidget).map(w -> (AbstractWidget) w)
                .filter(w -> w.m_6035_() != null && w.m_6035_().getString().equals(label)).toList();
    }

    private void printChat() {
        List<Component> messages = player == null ? List.of() : player.messages;
        for (; printedMessages < messages.size(); printedMessages++) {
            out.println("[chat] " + messages.get(printedMessages).getString());
        }
        List<Component> shown = client.f_91074_ == null ? List.of() : client.f_91074_.messages;
        for (; printedClientMessages < shown.size(); printedClientMessages++) {
            out.println("[chat] " + shown.get(printedClientMessages).getString());
        }
    }

    private void printText() {
        List<String> text = frame();
        if (text.equals(printedText)) return;
        printedText = text;
        if (text.isEmpty()) out.println("[text]");
        for (String drawn : text) out.println("[text] " + drawn);
    }

    /** A spot of the screen where no widget is, the first from its top left corner. */
    private static double[] freeSpot(Screen screen) {
        for (int y = 0; y < screen.f_96544_; y++) {
            for (int x = 0; x < screen.f_96543_; x++) {
                int px = x, py = y;
                if (screen.m_6702_().stream().noneMatch(c -> c instanceof AbstractWidget w && px >= w.m_252754_() && py >= w.m_252907_()
                        && px < w.m_252754_() + w.m_5711_() && py < w.m_252907_() + w.m_93694_())) return new double[]{x, y};
            }
        }
        return new double[]{-1, -1};
    }

    /** The GLFW key code of a key's name: a letter or digit, a named key such as space, escape or enter, F1 to F12, or the code itself. */
    private static int keyCode(String name) {
        String key = name.toLowerCase(java.util.Locale.ROOT);
        if (key.matches("[a-z0-9]")) return Character.toUpperCase(key.charAt(0));
        if (key.matches("f([1-9]|1[0-2])")) return 289 + Integer.parseInt(key.substring(1));
        int index = List.of("space", "escape", "enter", "tab", "backspace", "insert", "delete", "right", "left", "down", "up").indexOf(key);
        return index == 0 ? 32 : index > 0 ? 255 + index : key.matches("\\d+") ? Integer.parseInt(key) : -1;
    }

    private void printScreen(Screen screen) {
        if (screen == null) {
            out.println("[screen] none");
            return;
        }
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget w && w.m_6035_() != null) labels.add(w.m_6035_().getString());
        }
        out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.m_96636_().getString() + "\" " + labels);
    }

    /** The classes on the class path that carry @Mod or @Mod.EventBusSubscriber, found in their bytes before loading. */
    private static List<Class<?>> annotatedClasses() throws IOException {
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        List<String> entries = new ArrayList<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        // Run inside a build tool (exec:java), the program's class path is the context loader's, not the JVM's.
        if (Thread.currentThread().getContextClassLoader() instanceof java.net.URLClassLoader loader) {
            for (java.net.URL url : loader.getURLs()) {
                try {
                    entries.add(Path.of(url.toURI()).toString());
                } catch (java.net.URISyntaxException | IllegalArgumentException ignored) {
                }
            }
        }
        for (String entry : entries) {
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        if (annotated(Files.readAllBytes(file))) names.add(path.relativize(file).toString());
                    }
                }
            } else if (entry.endsWith(".jar") && Files.exists(path)) {
                try (ZipFile jar = new ZipFile(path.toFile())) {
                    for (ZipEntry e : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                        try (InputStream in = jar.getInputStream(e)) {
                            if (annotated(in.readAllBytes())) names.add(e.getName());
                        }
                    }
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.').replace('/', '.')));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class whose optional dependencies are absent is skipped, as the real loader would.
            }
        }
        return classes;
    }

    private static boolean annotated(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        return text.contains("Lnet/minecraftforge/fml/common/Mod;") || text.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");
    }
}
