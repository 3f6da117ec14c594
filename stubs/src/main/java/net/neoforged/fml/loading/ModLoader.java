// Stand-in for FML's mod loader: mods.toml files on the class path -> @Mod classes constructed.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.*;

public final class ModLoader {
    private static final ClassLoader L = ClassLoader.getSystemClassLoader();

    static Map<URL, Config> modsTomls() {
        Map<URL, Config> m = new LinkedHashMap<>();
        try {
            for (URL u : Collections.list(L.getResources("META-INF/neoforge.mods.toml"))) m.put(u, new TomlParser().parse(u));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return m;
    }

    static List<Config> tables(Config toml, String key) { return toml.getOrElse(key, List.of()); }

    static List<String> mixinConfigs() {
        List<String> names = new ArrayList<>();
        for (Config toml : modsTomls().values()) for (Config m : tables(toml, "mixins")) names.add(m.get("config"));
        return names;
    }

    public static void loadMods(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        // Mods are built in class-path order with no dependency sorting and no lifecycle events
        // afterwards, unlike FML, which orders them by declared dependencies and then posts events
        // such as setup to each mod's bus.
        modsTomls().forEach((url, toml) -> tables(toml, "mods").forEach(m -> load(url, m.get("modId"))));
    }

    private static void load(URL modsToml, String modId) {
        try {
            String name = findModClass(modsToml, modId);
            if (name == null) throw new ClassNotFoundException("@Mod(\"" + modId + "\") beside " + modsToml);
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId);
            // Only IEventBus and ModContainer parameters are accepted; FML also supplies Dist and
            // FMLModContainer.
            Constructor<?> k = Arrays.stream(Class.forName(name, true, L).getDeclaredConstructors())
                    .filter(c -> Arrays.stream(c.getParameterTypes()).allMatch(t -> t == IEventBus.class || t == ModContainer.class))
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(name + ".<init>(IEventBus, ModContainer)"));
            k.setAccessible(true);
            k.newInstance(Arrays.stream(k.getParameterTypes()).map(t -> t == IEventBus.class ? bus : container).toArray());
        } catch (Exception | LinkageError e) {
            throw new IllegalStateException("Failed to load mod " + modId, e instanceof InvocationTargetException i ? i.getCause() : e);
        }
    }

    private static String findModClass(URL modsToml, String modId) throws Exception {
        boolean jar = modsToml.getProtocol().equals("jar");
        FileSystem fs = jar ? FileSystems.newFileSystem(Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI())) : null;
        Path root = jar ? fs.getPath("/") : Path.of(modsToml.toURI()).getParent().getParent();
        try (fs; Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode n = new ClassNode();
                new ClassReader(Files.readAllBytes(p)).accept(n, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (n.visibleAnnotations != null) for (AnnotationNode a : n.visibleAnnotations)
                    if (a.desc.equals("Lnet/neoforged/fml/common/Mod;") && List.of("value", modId).equals(a.values)) return n.name.replace('/', '.');
            }
        }
        return null;
    }
}
