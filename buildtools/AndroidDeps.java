// Resolves the AndroidX / Google dependency graph the way Gradle would (highest version wins,
// POM <dependencyManagement> entries act as constraints, AAR types taken from each POM's <packaging>)
// and writes it as a FLAT list of <dependency> entries into pom.xml between the markers
//   <!-- BEGIN android-deps -->  and  <!-- END android-deps -->
// Every androidx.* / com.google.android.* entry gets <exclusions>*:*</exclusions>, so Maven's own
// mediation (nearest wins, strict [x] ranges, jar-typed references to AARs) never runs on them.
// Other artifacts (kotlin-stdlib, guava, ...) are listed as plain jars and resolved by Maven as usual.
//
// Run it only when android-deps.txt changes:   java buildtools/AndroidDeps.java android-deps.txt pom.xml
// POMs are downloaded with Maven itself (mvn dependency:resolve on a throw-away pom), so only Maven
// Central (or whatever ~/.m2/settings.xml points at) is contacted.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class AndroidDeps {
    record Dep(String g, String a, String v, String scope, boolean optional, String type) {}
    record PomInfo(String packaging, List<Dep> deps, List<Dep> constraints) {}

    static Path repo;
    static final Map<String, PomInfo> pomCache = new HashMap<>();
    static final Map<String, String> version = new TreeMap<>();   // g:a -> selected (highest) version
    static final Set<String> forced = new HashSet<>();             // g:a pinned with '!'
    static final Set<String> dropped = new HashSet<>();            // groups or g:a left out with '-' (pre-AndroidX support libraries)
    static final Map<String, String> scopeOf = new HashMap<>();    // g:a -> compile|runtime
    static final Map<String, Set<String>> edges = new HashMap<>(); // g:a -> dependencies (at the selected version)

    public static void main(String[] args) throws Exception {
        Path depsFile = Paths.get(args.length > 0 ? args[0] : "android-deps.txt");
        Path pomFile = Paths.get(args.length > 1 ? args[1] : "pom.xml");
        String localRepo = System.getProperty("maven.repo.local",
                System.getProperty("user.home") + "/.m2/repository");
        repo = Paths.get(localRepo);

        List<String[]> roots = new ArrayList<>();
        for (String line : Files.readAllLines(depsFile)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("-")) { dropped.add(line.substring(1)); continue; } // -group or -group:artifact: never listed
            boolean force = line.startsWith("!");
            if (force) line = line.substring(1);
            String[] p = line.split(":");
            if (p.length != 3) throw new IllegalArgumentException("expected group:artifact:version: " + line);
            String ga = p[0] + ":" + p[1];
            if (force) forced.add(ga);
            roots.add(p);
            offer(ga, p[2], "compile");
        }

        // fixpoint: (re)read the POM of every traversable artifact at its currently selected version
        Set<String> done = new HashSet<>();
        while (true) {
            List<String> todo = new ArrayList<>();
            for (var e : version.entrySet()) {
                String gav = e.getKey() + ":" + e.getValue();
                // re-read a POM when its artifact's scope was widened from runtime to compile
                if (!done.contains(gav + ":" + scopeOf.getOrDefault(e.getKey(), "compile"))) todo.add(gav);
            }
            if (todo.isEmpty()) break;
            fetchPoms(todo);
            for (String gav : todo) {
                String[] p = gav.split(":");
                String ga = p[0] + ":" + p[1];
                done.add(gav + ":" + scopeOf.getOrDefault(ga, "compile"));
                if (!version.get(ga).equals(p[2])) continue; // superseded meanwhile
                PomInfo info = pom(p[0], p[1], p[2]);
                String parentScope = scopeOf.getOrDefault(ga, "compile");
                Set<String> kids = new LinkedHashSet<>();
                edges.put(ga, kids);
                for (Dep d : info.deps()) {
                    String dv = d.v();
                    if (dv == null) for (Dep c : info.constraints()) if (c.g().equals(d.g()) && c.a().equals(d.a())) dv = c.v();
                    if (d.optional() || dv == null || dv.contains("${")) continue;
                    String s = d.scope() == null ? "compile" : d.scope();
                    if (!s.equals("compile") && !s.equals("runtime")) continue;
                    String eff = parentScope.equals("runtime") || s.equals("runtime") ? "runtime" : "compile";
                    offer(d.g() + ":" + d.a(), dv, eff);
                    kids.add(d.g() + ":" + d.a());
                }
                for (Dep c : info.constraints()) {  // AndroidX/Kotlin publish their Gradle constraints this way
                    String cga = c.g() + ":" + c.a();
                    if (c.v() != null && version.containsKey(cga) && !"import".equals(c.scope())) offer(cga, c.v(), null);
                }
            }
        }

        // emit
        StringBuilder out = new StringBuilder();
        out.append("<!-- BEGIN android-deps: generated by buildtools/AndroidDeps.java from android-deps.txt; do not edit -->\n");
        List<String> skipped = new ArrayList<>();
        // order: every artifact before its dependencies (as Gradle orders library resources: the first wins in aapt)
        List<String> post = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String[] r : roots) visit(r[0] + ":" + r[1], seen, post);
        for (String ga : version.keySet()) visit(ga, seen, post);
        Collections.reverse(post);
        for (String ga : post) {
            String v = version.get(ga);
            String[] p = ga.split(":");
            String type = "jar";
            boolean flat = traversable(ga);
            PomInfo info = pom(p[0], p[1], v);
            if ("pom".equals(info.packaging())) { skipped.add(ga + " (pom)"); continue; }
            // Kotlin-multiplatform root (e.g. lifecycle-common -> lifecycle-common-jvm): only the platform artifact matters
            boolean redirect = info.deps().stream().anyMatch(d -> d.g().equals(p[0])
                    && (d.a().equals(p[1] + "-android") || d.a().equals(p[1] + "-jvm")));
            if (redirect) { skipped.add(ga + " (multiplatform root)"); continue; }
            if ("aar".equals(info.packaging())) type = "aar";
            String scope = scopeOf.getOrDefault(ga, "compile");
            out.append("    <dependency><groupId>").append(p[0]).append("</groupId><artifactId>").append(p[1])
               .append("</artifactId><version>").append(v).append("</version>");
            if (!type.equals("jar")) out.append("<type>").append(type).append("</type>");
            if (scope.equals("runtime")) out.append("<scope>runtime</scope>");
            if (flat) out.append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>");
            out.append("</dependency>\n");
        }
        out.append("    <!-- END android-deps -->");
        String pomText = Files.readString(pomFile);
        Matcher m = Pattern.compile("<!-- BEGIN android-deps.*?<!-- END android-deps -->", Pattern.DOTALL).matcher(pomText);
        if (!m.find()) throw new IllegalStateException("markers <!-- BEGIN android-deps --> ... <!-- END android-deps --> not found in " + pomFile);
        Files.writeString(pomFile, pomText.substring(0, m.start()) + out + pomText.substring(m.end()));
        System.out.println("AndroidDeps: wrote " + (version.size() - skipped.size()) + " dependencies into " + pomFile
                + (skipped.isEmpty() ? "" : "; left out " + skipped));
    }

    static void visit(String ga, Set<String> seen, List<String> post) {
        if (!version.containsKey(ga) || !seen.add(ga)) return;
        for (String k : edges.getOrDefault(ga, Set.of())) visit(k, seen, post);
        post.add(ga);
    }

    /** Every artifact is flattened (exclusions *:*): third-party AARs (markwon, zxing, exoplayer, ...) name
     *  AndroidX and support AARs as jars, which Maven's own resolution cannot find. */
    static boolean traversable(String ga) {
        return true;
    }

    static void offer(String ga, String spec, String scope) {
        if (dropped.contains(ga) || dropped.contains(ga.split(":")[0])) return;
        String v = spec.trim();
        if (v.startsWith("[") || v.startsWith("(")) {              // [1.7.0] or [1.0,2.0) -> lower bound
            v = v.substring(1, v.length() - 1).split(",")[0].trim();
        }
        String cur = version.get(ga);
        if (cur == null || (!forced.contains(ga) && compare(v, cur) > 0)) {
            if (cur == null || !forced.contains(ga)) version.put(ga, v);
        }
        if (scope != null) {
            String old = scopeOf.get(ga);
            if (old == null || scope.equals("compile")) scopeOf.put(ga, scope);
        }
    }

    static PomInfo pom(String g, String a, String v) throws Exception {
        String key = g + ":" + a + ":" + v;
        PomInfo cached = pomCache.get(key);
        if (cached != null) return cached;
        Path f = repo.resolve(g.replace('.', '/')).resolve(a).resolve(v).resolve(a + "-" + v + ".pom");
        if (!Files.exists(f)) throw new FileNotFoundException("POM not found: " + f);
        var dbf = DocumentBuilderFactory.newInstance();
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        Element root = doc.getDocumentElement();
        String packaging = text(root, "packaging");
        List<Dep> deps = new ArrayList<>(), cons = new ArrayList<>();
        for (Element c : children(root)) {
            if (c.getTagName().equals("dependencies")) deps.addAll(readDeps(c));
            if (c.getTagName().equals("dependencyManagement"))
                for (Element dd : children(c)) if (dd.getTagName().equals("dependencies")) cons.addAll(readDeps(dd));
        }
        PomInfo info = new PomInfo(packaging == null ? "jar" : packaging, deps, cons);
        pomCache.put(key, info);
        return info;
    }

    static List<Dep> readDeps(Element deps) {
        List<Dep> r = new ArrayList<>();
        for (Element d : children(deps)) {
            if (!d.getTagName().equals("dependency")) continue;
            r.add(new Dep(text(d, "groupId"), text(d, "artifactId"), text(d, "version"), text(d, "scope"),
                    "true".equals(text(d, "optional")), text(d, "type")));
        }
        return r;
    }

    static List<Element> children(Element e) {
        List<Element> r = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element el) r.add(el);
        return r;
    }

    static String text(Element e, String tag) {
        for (Element c : children(e)) if (c.getTagName().equals(tag)) return c.getTextContent().trim();
        return null;
    }

    /** Download missing POMs with Maven (one run per BFS level). */
    static void fetchPoms(List<String> gavs) throws Exception {
        List<String> missing = new ArrayList<>();
        for (String gav : gavs) {
            String[] p = gav.split(":");
            if (!Files.exists(repo.resolve(p[0].replace('.', '/')).resolve(p[1]).resolve(p[2]).resolve(p[1] + "-" + p[2] + ".pom")))
                missing.add(gav);
        }
        if (missing.isEmpty()) return;
        Path dir = Files.createTempDirectory("android-deps");
        StringBuilder sb = new StringBuilder("<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId>"
                + "<artifactId>fetch-poms</artifactId><version>1</version><packaging>pom</packaging><dependencies>\n");
        for (String gav : missing) {
            String[] p = gav.split(":");
            sb.append("<dependency><groupId>").append(p[0]).append("</groupId><artifactId>").append(p[1])
              .append("</artifactId><version>").append(p[2]).append("</version><type>pom</type>")
              .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
        }
        sb.append("</dependencies></project>\n");
        Files.writeString(dir.resolve("pom.xml"), sb.toString());
        String mvn = System.getProperty("os.name").toLowerCase().contains("win") ? "mvn.cmd" : "mvn";
        List<String> cmd = new ArrayList<>(List.of(mvn, "-B", "-q", "-f", dir.resolve("pom.xml").toString(),
                "dependency:resolve", "-Dmaven.repo.local=" + repo));
        System.out.println("AndroidDeps: fetching " + missing.size() + " POMs");
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IOException("mvn failed while fetching POMs " + missing
                + " (a version may not be served: check each with mvn dependency:get -Dtransitive=false -Dartifact=g:a:v:pom)");
    }

    /** Maven-like version order: numeric parts numerically; a qualifier (alpha/beta/rc) sorts before the release. */
    static int compare(String x, String y) {
        String[] a = x.split("[.-]"), b = y.split("[.-]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String s = i < a.length ? a[i] : null, t = i < b.length ? b[i] : null;
            if (s == null) { if (t.matches("\\d+") && Integer.parseInt(t) == 0) continue; return t.matches("\\d+") ? -1 : 1; }
            if (t == null) { if (s.matches("\\d+") && Integer.parseInt(s) == 0) continue; return s.matches("\\d+") ? 1 : -1; }
            boolean sn = s.matches("\\d+"), tn = t.matches("\\d+");
            int c;
            if (sn && tn) c = Long.compare(Long.parseLong(s), Long.parseLong(t));
            else if (sn) c = 1;
            else if (tn) c = -1;
            else c = s.compareToIgnoreCase(t);
            if (c != 0) return c;
        }
        return 0;
    }
}
