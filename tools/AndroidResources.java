/*
 * Build step (run by exec-maven-plugin in generate-sources): does for Maven what the Android Gradle
 * plugin does for resources.
 *  - unpacks every AAR dependency to target/aar/ and copies its classes.jar and libs/*.jar onto the
 *    class path (target/classes; test-only AARs to target/test-classes), jetifying AARs built against
 *    the old support library;
 *  - rewrites library res that only aapt2 accepts into aapt (v1) syntax;
 *  - runs Debian's aapt on src/main/res plus every AAR's res: R for the app, for each library package
 *    and for com.wz.caldroid, and target/resources.ap_, which Robolectric reads through
 *    com/android/tools/test_config.properties.
 * Arguments: project dir, build dir, framework-res.apk, main AAR paths, test AAR paths (path-separated lists).
 */

import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {

    /**
     * Set once at the start of main and read by unpack to place each AAR under target/aar, so the
     * helpers below work only after main has assigned them.
     */
    static Path project, target;

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        List<String> mainAars = split(args.length > 3 ? args[3] : "");
        List<String> testAars = new ArrayList<>(split(args.length > 4 ? args[4] : ""));
        // An AAR named on both lists is unpacked once, into target/classes with its resources;
        // only AARs left on the test list go to test-classes.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : mainAars) unpack(Paths.get(aar), target.resolve("classes"), resDirs, assetDirs, packages);
        // Passing null lists means test AARs add classes only, with no res, assets or package
        // handed to aapt.
        for (String aar : testAars) unpack(Paths.get(aar), target.resolve("test-classes"), null, null, null);
        packages.add("com.wz.caldroid");

        Path gen = target.resolve("aar/_r");
        // Wiped every run so R sources for a library that was removed do not linger and get copied
        // again below.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m with -J writes R.java files per package under gen, and --auto-add-overlay lets a
        // later -S directory add resources that earlier ones lack; aapt takes the first match from
        // left to right, so the app's own res, listed first, wins over library res.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        Path assets = project.resolve("src/main/assets");
        // Project assets are optional and go ahead of any AAR assets.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path a : assetDirs) { cmd.add("-A"); cmd.add(a.toString()); }
        cmd.add("--extra-packages");
        // The package set is joined with colons, for example a.b and c.d become "a.b:c.d", so one
        // aapt run emits an R class for each.
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log, and a non-zero exit stops the build
        // before any R source or config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path out = target.resolve("generated-sources/r");
        try (Stream<Path> files = Files.walk(gen)) {
            // R files are copied through writeIfChanged, so unchanged sources keep their
            // timestamps even though gen was rebuilt.
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList()))
                writeIfChanged(out.resolve(gen.relativize(f).toString()), Files.readAllBytes(f));
        }
        Properties config = new Properties();
        config.setProperty("android_merged_manifest", project.resolve("src/main/AndroidManifest.xml").toString());
        config.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        config.setProperty("android_custom_package", "com.fenlenor.tjej");
        ByteArrayOutputStream props = new ByteArrayOutputStream();
        // Properties.store writes ISO-8859-1 and starts with a timestamp comment; stripping
        // comment lines keeps the bytes identical between runs, so writeIfChanged can skip the
        // write.
        config.store(props, null);
        writeIfChanged(target.resolve("test-classes/com/android/tools/test_config.properties"),
                props.toString(StandardCharsets.ISO_8859_1).replaceAll("(?m)^#.*\n", "").getBytes(StandardCharsets.ISO_8859_1));
    }

    static List<String> split(String list) {
        // Blank entries are dropped, so an empty argument gives an empty list rather than a list
        // holding one empty string.
        return Arrays.stream(list.split(File.pathSeparator)).filter(s -> !s.isBlank()).collect(Collectors.toList());
    }

    static void unpack(Path aar, Path classes, List<Path> resDirs, List<Path> assetDirs, Set<String> packages) throws Exception {
        // For example foo-1.2.aar unpacks to target/aar/foo-1.2.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        Path stamp = dir.resolve(".unpacked");
        // The stamp is written only after extraction, jetifying and patching succeed, so an
        // interrupted run leaves no stamp and the directory is wiped and unpacked again next time.
        if (!Files.exists(stamp)) {
            deleteTree(dir);
            unzip(aar, dir);
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            String pkg = attr(manifest, "package");
            // Jetifying runs only for packages outside androidx and material whose classes still
            // name android/support types.
            if (!pkg.startsWith("androidx.") && !pkg.startsWith("com.google.android.material") && usesSupportLibrary(dir)) {
                Path jetified = Files.createTempFile("jetified", ".aar");
                Config cfg = ConfigParser.INSTANCE.loadDefaultConfig();
                Processor processor = Processor.Companion.createProcessor3(cfg, false, false, true, false, true, null);
                // Jetifier writes a rewritten copy of the AAR to a temp file, and the directory is
                // then refilled from that copy instead of the original.
                processor.transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), false, false);
                deleteTree(dir);
                unzip(jetified, dir);
                Files.delete(jetified);
            }
            // Patching happens once, inside the stamped block, so already patched files are not
            // rewritten on later runs.
            if (Files.isDirectory(dir.resolve("res"))) patchRes(dir.resolve("res"));
            Files.writeString(stamp, "");
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) { libs.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) copyClasses(jar, classes);
        // Test AARs stop here, after their jars are copied.
        if (resDirs == null) return;
        Path res = dir.resolve("res");
        // A res directory with no regular files is left off the -S list.
        if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res);
        if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
        String pkg = attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package");
        // Only a library with a non-empty R.txt gets its own R class; the set drops a package
        // repeated across AARs and keeps first-seen order.
        if (Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) packages.add(pkg);
    }

    static boolean usesSupportLibrary(Path dir) throws IOException {
        Path jar = dir.resolve("classes.jar");
        if (!Files.exists(jar)) return false;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (!e.getName().endsWith(".class")) continue;
                byte[] b = zip.getInputStream(e).readAllBytes();
                // ISO-8859-1 maps each byte to one char, so the class file's raw bytes can be
                // searched for the internal name prefix.
                if (new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) return true;
            }
        }
        return false;
    }

    /** Library res written for aapt2, made readable by aapt (v1). */
    static void patchRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String text = Files.readString(f), fixed = text;
            // The parent directory's name picks the rewrite: values* files get id and styleable
            // changes, while layout and other XML get @id/ references changed into @+id/, for
            // example "@id/title" becomes "@+id/title".
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Both the self-closing and the empty-element forms of <id name="x"> become <item
                // type="id" name="x"/>.
                fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                fixed = dropAndroidAttrFormats(fixed);
            } else {
                fixed = fixed.replace("\"@id/", "\"@+id/");
            }
            // Files are written back only when a rewrite changed them.
            if (!fixed.equals(text)) Files.writeString(f, fixed);
        }
    }

    static String dropAndroidAttrFormats(String text) {
        // Only text inside declare-styleable blocks is touched; appendReplacement and appendTail
        // copy everything between and after blocks unchanged.
        Matcher styleable = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(text);
        StringBuilder out = new StringBuilder();
        while (styleable.find()) {
            String block = styleable.group();
            Set<String> seen = new HashSet<>();
            // Matches a self-closing android: attr with format placed before or after name, for
            // example <attr name="android:text" format="string"/> becomes <attr
            // name="android:text"/>.
            Matcher a = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"(android:[^\"]+)\"(?:\\s+format=\"[^\"]*\")?\\s*/>").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) a.appendReplacement(b, seen.add(a.group(1)) ? "<attr name=\"" + a.group(1) + "\"/>" : "");
            a.appendTail(b);
            // quoteReplacement stops $ or \ in the rebuilt block from being read as group
            // references.
            styleable.appendReplacement(out, Matcher.quoteReplacement(b.toString()));
        }
        styleable.appendTail(out);
        return out.toString();
    }

    static String attr(String xml, String name) {
        Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        // Returns the first matching value, or an empty string when the attribute is absent.
        return m.find() ? m.group(1) : "";
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zipFile, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir are skipped.
                if (!f.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are skipped so manifests and signature files from different
                // jars do not overwrite each other in the classes directory.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                writeIfChanged(classes.resolve(e.getName()), in.readAllBytes());
            }
        }
    }

    /** Writes only when the bytes differ, so an unchanged build recompiles nothing. */
    static void writeIfChanged(Path f, byte[] bytes) throws IOException {
        // The whole existing file is read and compared byte for byte before deciding to skip.
        if (Files.exists(f) && Arrays.equals(Files.readAllBytes(f), bytes)) return;
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path after its parent's position ahead of that parent, so
            // files and subdirectories are deleted before the directory holding them.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
