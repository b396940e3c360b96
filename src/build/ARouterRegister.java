// Build step: does what ARouter's Gradle register plugin does. Robolectric gives ARouter no dex files to scan, so
// LogisticsCenter.loadRouterMap() in the class folder is rewritten to register every route root, provider and
// interceptor group found there. Run: java -cp asm.jar ARouterRegister.java <classes dir>
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ARouterRegister {
    public static void main(String[] args) throws IOException {
        // The classes directory is the only argument; without it the index lookup fails before
        // anything is read.
        Path classes = Path.of(args[0]);
        Path center = classes.resolve("com/alibaba/android/arouter/core/LogisticsCenter.class");
        Path routes = classes.resolve("com/alibaba/android/arouter/routes");
        // When LogisticsCenter or the routes folder is absent, the step ends without writing
        // anything.
        if (!Files.exists(center) || !Files.isDirectory(routes)) return;
        List<String> groups;
        try (Stream<Path> files = Files.list(routes)) {
            // Keeps only top-level Root, Providers and Interceptors classes, since [^$]+ rejects
            // nested names. It turns each file name into a class name by cutting ".class", e.g.
            // ARouter$$Root$$app.class gives
            // com.alibaba.android.arouter.routes.ARouter$$Root$$app. Sorting fixes the order of
            // the register calls, which Files.list leaves open.
            groups = files.map(p -> p.getFileName().toString())
                    .filter(n -> n.matches("ARouter\\$\\$(Root|Providers|Interceptors)\\$\\$[^$]+\\.class"))
                    .map(n -> "com.alibaba.android.arouter.routes." + n.substring(0, n.length() - 6))
                    .sorted().toList();
        }
        ClassReader reader = new ClassReader(Files.readAllBytes(center));
        // COMPUTE_MAXS lets ASM work out stack and locals, so the zeros passed to visitMaxs below
        // are ignored; the new body has no branches, so it needs no frames.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exceptions);
                // Every other method is copied through the writer unchanged.
                if (!name.equals("loadRouterMap") || !desc.equals("()V")) return mv;
                mv.visitCode();
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitFieldInsn(Opcodes.PUTSTATIC, "com/alibaba/android/arouter/core/LogisticsCenter", "registerByPlugin", "Z");
                // Each group becomes one LDC of its class name followed by one static
                // register(String) call, in sorted order.
                for (String group : groups) {
                    mv.visitLdcInsn(group);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/alibaba/android/arouter/core/LogisticsCenter", "register", "(Ljava/lang/String;)V", false);
                }
                mv.visitInsn(Opcodes.RETURN);
                mv.visitMaxs(0, 0);
                mv.visitEnd();
                // Returning null sends the method's original instructions nowhere, so the
                // generated body replaces the old one instead of running before it.
                return null;
            }
        }, 0);
        // The class is overwritten in place; a second run rebuilds the same body from the same
        // folder.
        Files.write(center, writer.toByteArray());
        System.out.println("ARouter: registered " + groups);
    }
}
