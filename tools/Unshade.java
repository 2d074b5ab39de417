/*
 * Copies the jar named by a[0] to a[1], entry by entry and in order. Class files go through ASM's
 * ClassRemapper with the prefix map below, and other entries keep their bytes. Each entry is
 * written under a fresh ZipEntry, so only its name and bytes carry over.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.*;
import java.util.zip.*;

/**
 * Copies a compiler-plugin jar built for kotlin-compiler-embeddable, renaming its references
 * org/jetbrains/kotlin/com/intellij/ to com/intellij/, so that the Maven plugin's compiler loads it.
 */
public class Unshade {
    public static void main(String[] a) throws IOException {
        Remapper r = new Remapper() {
            @Override public String map(String name) {
                // Example: org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                // com/intellij/psi/PsiElement, and any other name comes back unchanged.
                return name.startsWith("org/jetbrains/kotlin/com/intellij/")
                        ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 compute no frames or max stack sizes. The values read are written
                    // back, with their names remapped.
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(b).accept(new ClassRemapper(cw, r), 0);
                    b = cw.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
                out.closeEntry();
            }
        }
    }
}
