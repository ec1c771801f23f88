import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step: unpacks the AARs that maven-dependency-plugin copied (their classes into the class
 * folders, their res/ into folders of their own) and runs aapt to make the R classes and the
 * resource apk. Arguments: the target folder, framework-res.apk.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        for (String scope : new String[] {"main", "test"}) {
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            // listFiles returns null when the scope folder is missing, so that scope is skipped.
            File[] aars = target.resolve("aar").resolve(scope).toFile().listFiles();
            if (aars == null) continue;
            // Sorting keeps the order of -S folders and package names the same from build to
            // build.
            Arrays.sort(aars);
            for (File aar : aars) {
                Path res = target.resolve("aar-res").resolve(aar.getName());
                boolean hasRes = false;
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String name = e.getName();
                        if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (name.startsWith("res/") && !e.isDirectory()) {
                            Path out = res.resolve(name);
                            Files.createDirectories(out.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            if (name.startsWith("res/values")) {
                                // Only res/values* files are rewritten, turning <id name="x"/>
                                // into <item type="id" name="x"/>.
                                data = new String(data, "UTF-8").replaceAll("<id name=", "<item type=\"id\" name=")
                                        .getBytes("UTF-8");
                            }
                            Files.write(out, data);
                            hasRes = true;
                        } else if (name.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                            // Only the first package attribute counts, and a manifest without one
                            // adds nothing.
                            if (m.find()) packages.add(m.group(1));
                        }
                    }
                }
                // An AAR with no res files adds no -S folder.
                if (hasRes) {
                    cmd.add("-S");
                    cmd.add(res.resolve("res").toString());
                }
            }
        }
        Path gen = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Packages are joined with colons, so AARs declaring a.b and c.d give "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        System.exit(p.waitFor());
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Files.copy reads the current entry to its end, and REPLACE_EXISTING lets a later jar
            // overwrite a class of the same name.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
