/*
 * Builds one shared block library when the class is first initialized. The base descriptors are
 * read from a JSON entry inside the AI connector jar. If the preference names a custom descriptor
 * file that exists, its blocks and block briefs are copied into the base maps, except names the
 * base already uses. An I/O failure is wrapped as unchecked, so it surfaces when the class is
 * first initialized and not at a later call.
 */
package com.miremex.python;

import com.miremex.internal.util.python.PythonConnector;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.python.dto.descriptor.Block;
import com.miremex.python.dto.descriptor.BlockBrief;
import com.miremex.python.dto.descriptor.BlockLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("InstantiationOfUtilityClass")
class AIStaticData {
    public static final String BLOCK_DESCRIPTORS_FILE_NAME_WITHOUT_EXTENSION = "descriptors";

    private AIStaticData() {
    }

    /**
     * Assigned once at class initialization and shared; any custom entries are merged into its
     * maps in place before the field is published.
     */
    public static final BlockLibrary blockLibrary = loadBlockLibrary();

    private static BlockLibrary loadBlockLibrary() {
        try {
            BlockLibrary base = loadBaseDescriptor();

            String customDescriptorFileName = MireMexPreferences.getPreferenceStore().getString("MireMex.AICustomDescriptorsPath");
            BlockLibrary custom = loadCustomDescriptor(customDescriptorFileName);
            // custom is null when the preference is blank or the file does not exist, and then the
            // base library is returned unchanged.
            if (custom != null) {
                sync(custom, base);
            }
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BlockLibrary loadBaseDescriptor() throws IOException {
        String path = PythonConnector.getAIConnectorJarPath();
        try (JarFile jar = new JarFile(path)) {
            String entryName = "com/miremex/ai_connector/descriptors.json";

            JarEntry entry = jar.getJarEntry(entryName);
            // A missing entry and a directory entry with that name are both reported as an
            // IOException naming the entry and the jar path.
            if (entry == null || entry.isDirectory()) {
                throw new IOException("JAR entry %s not found in jar %s".formatted(entryName, path));
            }
            try (InputStream is = jar.getInputStream(entry)) {
                return AIDTOSerializers.readBlockLibrary(is);
            }
        }
    }

    /**
     * @return null if the customFileName is empty/null or file does not exist
     */
    private static BlockLibrary loadCustomDescriptor(String customFileName) throws IOException {
        // Whitespace-only paths such as "  " count as unset too.
        if (customFileName == null || customFileName.isBlank()) {
            return null;
        }
        Optional<BlockLibrary> ret = Optional.empty();
        var path = Path.of(customFileName);
        // A missing file gives null, but an existing file that fails to read or parse propagates
        // its IOException.
        if (Files.exists(path)) {
            try(InputStream inputStream = Files.newInputStream(path)) {
                ret = Optional.of(AIDTOSerializers.readBlockLibrary(inputStream));
            }
        }
        return ret
                .orElse(null);
    }

    private static void sync(BlockLibrary customBlocks, BlockLibrary baseBlocks) {
        // Pools the keys of all four base maps, skipping null maps, so a custom entry is rejected
        // if its name clashes with any base block, brief, element brief or unit, not just one of
        // the same kind.
        var newNames = Stream.of(
                baseBlocks.getBlocks(),
                baseBlocks.getBlockBriefs(),
                baseBlocks.getElementBriefs(),
                baseBlocks.getUnits()).filter(Objects::nonNull)
                .map(Map::keySet)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());

        Stream
                .of((Function<BlockLibrary, Map<String, Block>>) BlockLibrary::getBlocks)
                .forEach(getter -> {
                    var custom = getter.apply(customBlocks);
                    var base = getter.apply(baseBlocks);
                    // If either library lacks this map, nothing of this kind is merged.
                    if (custom != null && base != null) {
                        custom.forEach((k, v) -> {
                            if (!newNames.contains(k)) {
                                // Example: base blocks hold "Source" and custom blocks hold
                                // "Source" and "MyBlock", so only "MyBlock" is added. newNames is
                                // a snapshot of base names only, so a custom block and a custom
                                // brief sharing a new name are both added.
                                base.put(k, v);
                            } //TODO else report broken block
                        });
                    }
                });

        // Same merge for block briefs; custom element briefs and units are not merged.
        Stream
                .of((Function<BlockLibrary, Map<String, BlockBrief>>) BlockLibrary::getBlockBriefs)
                .forEach(getter -> {
                    var custom = getter.apply(customBlocks);
                    var base = getter.apply(baseBlocks);
                    if (custom != null && base != null) {
                        custom.forEach((k, v) -> {
                            if (!newNames.contains(k)) {
                                base.put(k, v);
                            } //TODO else report broken block
                        });
                    }
                });
    }
}
