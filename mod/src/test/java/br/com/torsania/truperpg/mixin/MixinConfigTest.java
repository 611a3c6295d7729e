/*
 * Checks the mod's mixin setup three ways. It loads a real server and compares the configs and
 * mixin classes the loader reports. It compares the class names listed in the JSON configs with
 * the compiled mixin classes. It checks that every target class and every named member exists on
 * the test classpath. The compiled classes are read with ASM using SKIP_CODE, so only their
 * annotations are collected into MixinInfo and nothing is loaded or run. builtMixins rescans the
 * build output each time it is called, and declaredMembers reads each target class file in the
 * same way.
 */
package br.com.torsania.truperpg.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.server.dedicated.ServerConsole;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The mod's metadata and mixin configs: the loader reads them at start, every mixin class built is
 * listed on its side, and each target class and member a mixin names stands in the host stand-in.
 */
class MixinConfigTest {
    /**
     * The loader's config list is compared with this List, so the order here must match the order
     * in which the loader reports the configs.
     */
    private static final List<String> CONFIGS = List.of("truperpg.mixins.json", "truperpg.cablelink.mixins.json");

    @Test
    void theModLoadsWithItsMetadataAndEveryMixinOfItsConfigs(@TempDir Path serverDir) throws IOException {
        try (ServerConsole console = TestServer.start(serverDir, true)) {
            assertInstanceOf(TrupeRpg.class, console.getLoader().getMod());
            assertTrue(ModList.get().isLoaded(TrupeRpg.MODID));
            assertEquals(CONFIGS, console.getLoader().mixinConfigs());
            // On the client every mixin of both configs is found, the client ones included.
            assertEquals(Set.copyOf(builtMixins().keySet()), Set.copyOf(console.getLoader().mixinClasses()));
        }
    }

    @Test
    void everyBuiltMixinIsListedOnceAndClientTargetsOnlyOnTheClient() {
        // A TreeMap from each fully qualified mixin class name to the JSON key ("mixins", "client"
        // or "server") that lists it.
        Map<String, String> listed = new TreeMap<>();
        for (String config : CONFIGS) {
            JsonObject json = readJson(config);
            for (String side : List.of("mixins", "client", "server")) {
                if (json.has(side)) {
                    for (JsonElement name : json.getAsJsonArray(side)) {
                        // The full name is the config's "package" plus the entry. Because put
                        // returns the old value, a name listed twice is caught, whether it appears
                        // twice in one config or once in each of two.
                        String previous = listed.put(json.get("package").getAsString() + "." + name.getAsString(), side);
                        assertEquals(null, previous, () -> name + " is listed twice");
                    }
                }
            }
        }
        // The two key sets must be equal: every compiled mixin is listed, and no listed name lacks
        // a compiled class that has a @Mixin target.
        assertEquals(builtMixins().keySet(), listed.keySet());
        builtMixins().forEach((mixin, info) -> {
            // A mixin counts as client-only if any of its targets lies under net/minecraft/client/
            // or if its own package contains .mixin.client.; for example, a target of
            // net/minecraft/client/gui/Gui must be listed under "client".
            boolean client = info.targets.stream().anyMatch(target -> target.startsWith("net/minecraft/client/"))
                    || mixin.contains(".mixin.client.");
            // Only "client" or "mixins" is ever expected, so any entry placed under "server" fails
            // here.
            assertEquals(client ? "client" : "mixins", listed.get(mixin), mixin);
        });
    }

    @Test
    void eachTargetClassAndMemberAMixinNamesStandsInTheHost() {
        List<String> missing = new ArrayList<>();
        // Each collected member name is checked against every target of its mixin, so a name must
        // exist in all of that mixin's targets.
        builtMixins().forEach((mixin, info) -> {
            for (String target : info.targets) {
                Set<String> members = declaredMembers(target);
                // A target whose class file is not on the classpath is reported once, and its
                // members are not checked.
                if (members == null) {
                    missing.add(mixin + ": class " + target);
                    continue;
                }
                for (String member : info.members) {
                    if (!members.contains(member)) {
                        missing.add(mixin + ": " + target + "." + member);
                    }
                }
            }
        });
        // All misses are gathered first so that one failure lists every one of them.
        assertEquals(List.of(), missing);
    }

    // ---- reading the built classes ----

    private static final class MixinInfo {
        /**
         * The internal names of the target classes, using slashes, as ASM's Type gives them.
         */
        final List<String> targets = new ArrayList<>();
        /**
         * Bare member names with any descriptor removed, shared across all targets of the mixin.
         */
        final Set<String> members = new HashSet<>();
    }

    private static Map<String, MixinInfo> builtMixins() {
        Map<String, MixinInfo> mixins = new TreeMap<>();
        Path root;
        try {
            // toURI decodes escaped characters in the location; resolve and walk below only work
            // when that location is a directory of class files.
            root = Path.of(TrupeRpg.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException error) {
            throw new IllegalStateException(error);
        }
        try (Stream<Path> files = Files.walk(root.resolve("br/com/torsania/truperpg/mixin"))) {
            // Casting the stream's iterator to Iterable gives a plain for-each loop, so the
            // IOException from readAllBytes can reach the catch below, which it could not do from
            // inside a lambda.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                MixinInfo info = read(Files.readAllBytes(file));
                if (!info.targets.isEmpty()) {
                    // For example, root/br/com/torsania/truperpg/mixin/FooMixin.class becomes the
                    // key br.com.torsania.truperpg.mixin.FooMixin.
                    mixins.put(root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", ""), info);
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return mixins;
    }

    // The @Mixin targets, and the members named by @Inject/@Redirect (method), @Invoker/@Accessor (value) and @Shadow.
    private static MixinInfo read(byte[] bytes) {
        MixinInfo info = new MixinInfo();
        // SKIP_CODE is enough because only class, field and method annotations are read.
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // A null member key puts the collector in target mode, where it reads the @Mixin
                // value classes.
                return descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? collector(null, info) : null;
            }

            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                return new FieldVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (annotation.equals("Lorg/spongepowered/asm/mixin/Shadow;")) {
                            // Only shadowed fields are recorded here; a @Shadow on a method
                            // matches neither package prefix checked in visitMethod.
                            info.members.add(name);
                        }
                        return null;
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        // Annotations in the injection package, such as @Inject and @Redirect,
                        // name their target method in "method".
                        if (annotation.startsWith("Lorg/spongepowered/asm/mixin/injection/")) {
                            return collector("method", info);
                        }
                        // Annotations in the gen package, @Accessor and @Invoker, name their
                        // member in "value".
                        if (annotation.startsWith("Lorg/spongepowered/asm/mixin/gen/")) {
                            return collector("value", info);
                        }
                        return null;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return info;
    }

    private static AnnotationVisitor collector(String memberKey, MixinInfo info) {
        return new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public void visit(String name, Object value) {
                // A single, non-array value of class type is a target; any other single value
                // under the member key is a member string.
                if (memberKey == null && "value".equals(name) && value instanceof Type type) {
                    info.targets.add(type.getInternalName());
                } else if (memberKey != null && memberKey.equals(name)) {
                    // Everything from the first parenthesis is cut, so "tick(Z)V" becomes "tick",
                    // while a plain name such as "health" is kept as it is.
                    info.members.add(((String) value).replaceAll("\\(.*", ""));
                }
            }

            @Override
            public AnnotationVisitor visitArray(String name) {
                // Only the array under the key being collected is read: "value" for @Mixin
                // targets, or the member key for the rest. A Type element is a target class and
                // any other element is a member string.
                return name.equals(memberKey == null ? "value" : memberKey) ? new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String ignored, Object value) {
                        if (value instanceof Type type) {
                            info.targets.add(type.getInternalName());
                        } else {
                            info.members.add(((String) value).replaceAll("\\(.*", ""));
                        }
                    }
                } : null;
            }
        };
    }

    /**
     * Gives the names of fields and methods declared directly in the class, constructors included
     * as <init>, ignoring descriptors. A member that is only inherited from a superclass therefore
     * counts as missing. Returns null when the class file is absent.
     */
    private static Set<String> declaredMembers(String internalName) {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(internalName + ".class")) {
            if (in == null) {
                return null;
            }
            Set<String> members = new HashSet<>();
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    members.add(name);
                    return null;
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    members.add(name);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
            return members;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static JsonObject readJson(String resource) {
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
