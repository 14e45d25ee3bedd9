// Rewrites the published kotlin-android-extensions jar, built against the relocated IntelliJ
// classes of kotlin-compiler-embeddable, so that kotlin-maven-plugin's plain compiler can load it.
import java.io.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Only references inside class files change; entry names stay as they are.
 */
public class Unshade {
    /**
     * args[0] is the jar to read and args[1] the jar to write.
     */
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // For example, org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement, and other names pass through unchanged.
                String shaded = "org/jetbrains/kotlin/com/intellij/";
                return name.startsWith(shaded) ? "com/intellij/" + name.substring(shaded.length()) : name;
            }
        };
        try (JarFile in = new JarFile(args[0]);
             JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry entry : java.util.Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 keep the existing frames and max values, which stay valid because
                    // only names change.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry carries only the name, so the original entry's sizes need not
                // match the rewritten bytes.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
