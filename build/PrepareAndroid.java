/*
 * main runs one pass in a fixed order: it clears the work folder, unpacks the sorted AARs, merges
 * res, runs aapt, then writes the properties file. Which copy wins depends on that order. For
 * resources and assets the first copy seen is kept: app res first, then androidx AARs, then the
 * rest, each group sorted by file name. For class files the last one unpacked is kept. The helpers
 * below keep no state; target is the only shared field, and main sets it before anything else.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven (generate-sources): turns the AARs that Maven copied into target/aars into
 * what javac, aapt and Robolectric can use. Old support-library AARs are jetified to AndroidX, every
 * AAR's classes go to target/classes, assets and res are merged, aapt makes R and the resource APK,
 * and Robolectric's test_config.properties points at them.
 * Usage: java -cp JETIFIER_CLASSPATH PrepareAndroid.java PROJECT_DIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {
    /**
     * Set at the start of main from the project directory; every output path in main is resolved
     * from it.
     */
    static Path target;

    /**
     * args[0] is the project directory and args[1] the framework resource APK that aapt links
     * against through -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        target = base.resolve("target");
        Path aars = target.resolve("aars"), work = target.resolve("android");
        Path classes = target.resolve("classes"), assets = work.resolve("assets"), res = work.resolve("res");
        // Clears target/android so that unpacked AARs, jetified copies and merged res from a
        // previous run cannot leak into this one. target/classes is not cleared; unzip overwrites
        // class files in place.
        deleteTree(work);
        Files.createDirectories(classes);
        Files.createDirectories(assets);

        // resDirs is the priority order for mergeResources, which keeps the first definition. The
        // app's own res goes first so its values beat any library's.
        List<Path> resDirs = new ArrayList<>();
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) resDirs.add(appRes);
        // Res folders of non-androidx AARs; they are appended after all androidx ones.
        List<Path> others = new ArrayList<>();
        // A LinkedHashSet drops duplicate package names but keeps first-seen order for
        // --extra-packages.
        Set<String> packages = new LinkedHashSet<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name makes the order, and so which duplicate wins, the same on every
        // run.
        java.util.Arrays.sort(files);
        for (File aar : files) {
            File input = aar;
            // Names not starting with "androidx." are passed through Jetifier first; androidx AARs
            // are used as they are.
            if (!aar.getName().startsWith("androidx.")) input = jetify(aar, work.resolve("jetified").toFile());
            // The unpack folder is named after the original AAR, even when its content comes from
            // the jetified copy.
            Path dir = work.resolve("aar").resolve(aar.getName());
            unzip(input.toPath(), dir);
            // unzip replaces existing files, so when two AARs ship the same class, the one sorting
            // later by file name ends up in target/classes. Resources work the other way round.
            for (Path jar : jars(dir)) unzip(jar, classes);
            // copyTree skips files that already exist, so the first AAR to ship an asset path
            // keeps it.
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
            // Example order: app res, then res of androidx.a.aar and androidx.b.aar, then res of
            // every non-androidx AAR.
            if (Files.isDirectory(dir.resolve("res"))) (aar.getName().startsWith("androidx.") ? resDirs : others).add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            // Each library's manifest package is collected so that aapt also writes an R class in
            // that package.
            if (Files.exists(manifest)) packages.add(parse(manifest).getDocumentElement().getAttribute("package"));
        }
        resDirs.addAll(others);
        mergeResources(resDirs, res);

        Path rDir = target.resolve("generated-sources/r"), apk = work.resolve("resources.ap_");
        Files.createDirectories(rDir);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The app's own package is dropped from the extra list because aapt already takes the main
        // package from the manifest given with -M.
        packages.remove("com.talnevex");
        // -m creates package folders under -J for the R sources; -F writes the compiled resources
        // and manifest into one APK. run throws if aapt exits non-zero, so a resource error stops
        // the build here.
        run("aapt", "package", "-f", "-m", "--no-version-vectors", "-M", manifest.toString(), "-I", args[1],
                "-S", res.toString(), "-A", assets.toString(), "-J", rDir.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString());

        // Robolectric looks for this path on the test classpath.
        Path config = target.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The keys point Robolectric at the aapt APK, the app manifest, the merged assets folder,
        // and the package whose R class it should use.
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=com.talnevex\n");
    }

    /**
     * Jetifier's default config rewrites support-library references to AndroidX. The output goes
     * into outDir under the same file name, and the original AAR is returned if no output file was
     * written.
     */
    static File jetify(File aar, File outDir) {
        outDir.mkdirs();
        File out = new File(outDir, aar.getName());
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(aar, out)), true, false);
        return out.exists() ? out : aar;
    }

    /**
     * Collects classes.jar plus every .jar directly inside libs (Files.list does not recurse).
     * Returns an empty list if the AAR has neither.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    /** One res folder: first definition of a resource wins, styleables are unioned, each attr is defined once. */
    static void mergeResources(List<Path> dirs, Path out) throws Exception {
        // Keyed by qualifier folder name such as "values" or "values-v21". The TreeMap writes
        // folders in sorted order. Each inner LinkedHashMap, keyed by "type/name", keeps
        // first-seen order and so decides which definition wins.
        Map<String, Map<String, Element>> values = new TreeMap<>();
        // One DOM Document per qualifier: an element can only be attached to the document it was
        // imported into, so every element for a folder must come from that folder's document.
        Map<String, Document> docs = new HashMap<>();
        // xmlns declarations copied onto each output root; if two files give the same prefix, the
        // later value replaces the earlier one.
        Map<String, Map<String, String>> namespaces = new HashMap<>();
        // A single set for the whole merge, across all qualifiers, so each attr name is defined at
        // most once.
        Set<String> definedAttrs = new HashSet<>();
        for (Path res : dirs) {
            File[] folders = res.toFile().listFiles(File::isDirectory);
            // A res path that is not a directory yields null and is skipped.
            if (folders == null) continue;
            for (File folder : folders) {
                String q = folder.getName();
                File[] entries = folder.listFiles();
                if (entries == null) continue;
                for (File f : entries) {
                    // Folders other than values (drawable, layout, ...) are copied file by file.
                    // The first file at a path wins: the app's res/drawable/icon.png is copied,
                    // and a library's file of the same name is then skipped.
                    if (!q.startsWith("values")) {
                        Path dest = out.resolve(q).resolve(f.getName());
                        if (!Files.exists(dest)) {
                            Files.createDirectories(dest.getParent());
                            Files.copy(f.toPath(), dest);
                        }
                        continue;
                    }
                    // Non-XML files inside values folders are ignored.
                    if (!f.getName().endsWith(".xml")) continue;
                    Document doc = docs.computeIfAbsent(q, k -> newDocument());
                    Map<String, Element> merged = values.computeIfAbsent(q, k -> new LinkedHashMap<>());
                    Element source = parse(f.toPath()).getDocumentElement();
                    var rootAttrs = source.getAttributes();
                    for (int i = 0; i < rootAttrs.getLength(); i++)
                        if (rootAttrs.item(i).getNodeName().startsWith("xmlns:"))
                            namespaces.computeIfAbsent(q, k -> new HashMap<>()).put(rootAttrs.item(i).getNodeName(), rootAttrs.item(i).getNodeValue());
                    NodeList nodes = source.getChildNodes();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // Text and comment nodes between resources are skipped; only elements are
                        // merged.
                        if (!(nodes.item(i) instanceof Element)) continue;
                        // importNode makes a deep copy that belongs to this qualifier's document;
                        // the source document is left untouched.
                        Element e = (Element) doc.importNode(nodes.item(i), true);
                        String tag = e.getTagName();
                        if (tag.equals("eat-comment") || tag.equals("public") || tag.equals("skip")) continue;
                        // <id name="x"/> is rewritten as <item type="id" name="x"/>, so both
                        // spellings share the key "id/x" and collapse to one.
                        if (tag.equals("id")) {
                            e = doc.createElement("item");
                            e.setAttribute("type", "id");
                            e.setAttribute("name", ((Element) nodes.item(i)).getAttribute("name"));
                        }
                        // <item type="dimen" name="a"> gives key "dimen/a"; an <item> without type
                        // gives "item/a".
                        String type = e.getTagName().equals("item") && e.hasAttribute("type") ? e.getAttribute("type") : e.getTagName();
                        // string-array, integer-array and array all map to "array", so same-named
                        // arrays of different kinds collide and only the first is kept.
                        if (type.endsWith("-array")) type = "array";
                        String key = type + "/" + e.getAttribute("name");
                        if (type.equals("attr")) {
                            // A later attr whose name was already defined, at top level or inside
                            // any styleable, is dropped entirely.
                            if (!definedAttrs.add(e.getAttribute("name"))) continue;
                        } else if (type.equals("declare-styleable")) {
                            Element old = merged.get(key);
                            NodeList attrs = e.getElementsByTagName("attr");
                            // getElementsByTagName returns a live list, so the attrs are copied
                            // out first; removing or replacing nodes while walking the live list
                            // would skip entries.
                            List<Element> kept = new ArrayList<>();
                            for (int a = 0; a < attrs.getLength(); a++) kept.add((Element) attrs.item(a));
                            for (Element attr : kept) {
                                String name = attr.getAttribute("name");
                                // An attr counts as a definition if it has a format or child
                                // elements such as enum or flag values; a bare name is only a
                                // reference.
                                boolean defines = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
                                // Attrs already listed in the earlier styleable of the same name
                                // are dropped, so the union has no duplicates.
                                if (old != null && hasAttr(old, name)) { e.removeChild(attr); continue; }
                                // A second definition of a non-framework attr is replaced by a
                                // bare reference, leaving one definition for aapt. android: attrs
                                // come from the framework and are never tracked.
                                if (defines && !name.startsWith("android:") && !definedAttrs.add(name)) {
                                    Element ref = doc.createElement("attr");
                                    ref.setAttribute("name", name);
                                    e.replaceChild(ref, attr);
                                }
                            }
                            // appendChild moves each node out of e, so the loop ends once e is
                            // empty. Example: earlier A holds x,y and this A holds y,z; the result
                            // is one A with x,y,z.
                            if (old != null) {
                                while (e.getFirstChild() != null) old.appendChild(e.getFirstChild());
                                continue;
                            }
                        }
                        // First definition of a key wins; later ones are dropped.
                        merged.putIfAbsent(key, e);
                    }
                }
            }
        }
        // Writes one values.xml per qualifier, holding every kept element in first-seen order
        // under a resources root.
        for (Map.Entry<String, Map<String, Element>> q : values.entrySet()) {
            Document doc = docs.get(q.getKey());
            Element root = doc.createElement("resources");
            namespaces.getOrDefault(q.getKey(), Map.of()).forEach(root::setAttribute);
            doc.appendChild(root);
            for (Element e : q.getValue().values()) root.appendChild(e);
            Path dest = out.resolve(q.getKey()).resolve("values.xml");
            Files.createDirectories(dest.getParent());
            // A fresh Transformer for each file; output is written as UTF-8.
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(doc), new StreamResult(dest.toFile()));
        }
    }

    /**
     * Searches descendants, not just direct children, for an attr with the given name.
     */
    static boolean hasAttr(Element styleable, String name) {
        NodeList attrs = styleable.getElementsByTagName("attr");
        for (int i = 0; i < attrs.getLength(); i++) if (((Element) attrs.item(i)).getAttribute("name").equals(name)) return true;
        return false;
    }

    /**
     * Wraps the checked parser exception so this can be called inside the computeIfAbsent lambda.
     */
    static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The default factory is not namespace-aware, so xmlns declarations appear as plain attributes
     * named "xmlns:prefix", which mergeResources copies by name.
     */
    static Document parse(Path file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
    }

    /**
     * Each entry's path is normalized; any entry that would land outside dest is skipped, as are
     * directory entries. Parent folders are created on demand and existing files are replaced.
     */
    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest) || e.isDirectory()) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Files.walk includes from itself, which maps to to. Existing destination files are kept, so
     * the first copy wins.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dest);
                else if (!Files.exists(dest)) Files.copy(p, dest);
            }
        }
    }

    /**
     * Reverse path order puts every child before its parent, so each folder is already empty when
     * its turn to be deleted comes.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * inheritIO sends the tool's output into the build log; a non-zero exit becomes an exception
     * that names the full command.
     */
    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
