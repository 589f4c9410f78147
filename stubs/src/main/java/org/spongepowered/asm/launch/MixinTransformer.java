// Stand-in for SpongePowered Mixin: applies mixin classes to their targets with ASM.
package org.spongepowered.asm.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Supports: added interfaces, copied fields and methods, @Shadow, @Inject at HEAD/TAIL/RETURN,
 * @Accessor and @Invoker (instance and static). Field initializers and constructors of mixin
 * classes are NOT applied; neither is their static initializer.
 */
final class MixinTransformer {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    private static final String OBJECT = "java/lang/Object";

    /** Target internal name to the mixins applied to it, in config order. */
    private final Map<String, List<ClassNode>> mixinsByTarget = new HashMap<>();
    /** Internal names of mixin interfaces that have static @Invoker methods. */
    private final List<String> staticInvokerInterfaces = new ArrayList<>();

    /** Registers a mixin from its class bytes; the mixin class itself is never loaded. */
    void add(byte[] bytes) {
        ClassNode mixin = read(bytes);
        List<Type> targets = targets(mixin);
        if (targets.isEmpty()) {
            throw new IllegalStateException("Class " + dotted(mixin.name) + " is listed as a mixin but has no @Mixin target");
        }
        for (Type target : targets) {
            mixinsByTarget.computeIfAbsent(target.getInternalName(), k -> new ArrayList<>()).add(mixin);
        }
        if (isInterface(mixin) && mixin.methods.stream().anyMatch(MixinTransformer::isStaticInvoker)) {
            staticInvokerInterfaces.add(mixin.name);
        }
    }

    boolean handles(String className) {
        return mixinsByTarget.containsKey(className) || staticInvokerInterfaces.contains(className);
    }

    byte[] transform(ClassLoader loader, String className, byte[] bytes) {
        ClassNode node = read(bytes);
        List<ClassNode> mixins = mixinsByTarget.get(className);
        if (mixins != null) {
            List<MethodNode> originals = new ArrayList<>(node.methods);
            Map<MethodNode, List<AbstractInsnNode>> returns = new HashMap<>();
            // Mixins are applied in registration order, with no sorting by the priority that Mixin
            // uses to order several mixins on one target.
            for (ClassNode mixin : mixins) {
                if (isInterface(mixin)) {
                    applyAccessors(node, originals, mixin);
                } else {
                    applyClassMixin(node, originals, returns, mixin);
                }
            }
        }
        if (staticInvokerInterfaces.contains(className)) {
            rewriteStaticInvokers(node);
        }
        ClassWriter writer = new ResourceClassWriter(loader);
        node.accept(writer);
        return writer.toByteArray();
    }

    // ---- class mixins ----

    private void applyClassMixin(ClassNode target, List<MethodNode> originals,
            Map<MethodNode, List<AbstractInsnNode>> returns, ClassNode mixin) {
        // Make every reference to the mixin class point at the target instead.
        ClassNode mapped = new ClassNode();
        mixin.accept(new ClassRemapper(mapped, new SimpleRemapper(mixin.name, target.name)));
        if (mapped.version > target.version) {
            target.version = mapped.version;
        }
        for (String itf : mapped.interfaces) {
            if (!target.interfaces.contains(itf)) {
                target.interfaces.add(itf);
            }
        }
        for (FieldNode field : mapped.fields) {
            if (has(field.invisibleAnnotations, SHADOW)) {
                continue;
            }
            if (target.fields.stream().anyMatch(f -> f.name.equals(field.name))) {
                throw fail(mixin, field.name, target, "the target already has a field of that name");
            }
            target.fields.add(field);
        }
        List<MethodNode> copied = new ArrayList<>();
        for (MethodNode method : mapped.methods) {
            // Constructors (and with them field initializers), static initializers, shadows and
            // abstract declarations are not copied.
            if (method.name.equals("<init>") || method.name.equals("<clinit>")
                    || has(method.invisibleAnnotations, SHADOW) || (method.access & Opcodes.ACC_ABSTRACT) != 0) {
                continue;
            }
            if (findMethod(target.methods, method.name, method.desc) != null) {
                // A clash of name and descriptor fails here, whereas Mixin overwrites the target
                // method with the mixin's copy.
                throw fail(mixin, method.name + method.desc, target, "the target already has this method");
            }
            // Handlers keep their own names in the target, whereas Mixin renames injector handlers
            // to unique generated names so that handlers from several mixins cannot clash.
            target.methods.add(method);
            copied.add(method);
        }
        for (MethodNode handler : copied) {
            AnnotationNode inject = annotation(handler.invisibleAnnotations, INJECT);
            if (inject != null) {
                inject(target, originals, returns, mixin, handler, inject);
            }
        }
    }

    private void inject(ClassNode target, List<MethodNode> originals,
            Map<MethodNode, List<AbstractInsnNode>> returns, ClassNode mixin, MethodNode handler, AnnotationNode inject) {
        List<String> selectors = value(inject, "method");
        List<AnnotationNode> ats = value(inject, "at");
        boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
        for (String selector : selectors) {
            for (MethodNode method : resolve(target, originals, mixin, handler, selector)) {
                checkHandler(target, mixin, handler, method);
                List<AbstractInsnNode> points = returns.computeIfAbsent(method, MixinTransformer::returnInsns);
                for (AnnotationNode at : ats) {
                    String where = value(at, "value");
                    switch (where) {
                        case "HEAD":
                            injectHead(target, method, handler, cancellable);
                            break;
                        case "RETURN":
                            for (AbstractInsnNode point : points) {
                                injectReturn(target, method, handler, cancellable, point);
                            }
                            break;
                        case "TAIL":
                            if (points.isEmpty()) {
                                throw fail(mixin, handler.name, target, "target method " + method.name + " has no return");
                            }
                            injectReturn(target, method, handler, cancellable, points.get(points.size() - 1));
                            break;
                        default:
                            // Mixin also offers INVOKE, FIELD, NEW, CONSTANT and other injection
                            // points; here any value other than HEAD, RETURN or TAIL fails.
                            throw fail(mixin, handler.name, target, "unsupported @At(\"" + where + "\")");
                    }
                }
            }
        }
    }

    /** Finds the target methods named by an @Inject selector: "name" or "name(desc)ret". */
    private List<MethodNode> resolve(ClassNode target, List<MethodNode> originals, ClassNode mixin,
            MethodNode handler, String selector) {
        // Selectors are matched against the names as compiled, with no refmap lookup, owner prefix
        // or wildcard, all of which Mixin's own selector parsing accepts.
        int paren = selector.indexOf('(');
        String name = paren < 0 ? selector : selector.substring(0, paren);
        String desc = paren < 0 ? null : selector.substring(paren);
        List<MethodNode> found = new ArrayList<>();
        for (MethodNode method : originals) {
            if (method.name.equals(name) && (desc == null || method.desc.equals(desc))) {
                found.add(method);
            }
        }
        if (found.size() > 1) {
            // Overloads: keep those whose parameters are the handler's leading parameters.
            Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
            Type[] leading = Arrays.copyOf(handlerArgs, Math.max(0, handlerArgs.length - 1));
            found.removeIf(m -> !Arrays.equals(Type.getArgumentTypes(m.desc), leading));
        }
        if (found.isEmpty()) {
            throw fail(mixin, handler.name, target, "target method \"" + selector + "\" not found (or ambiguous)");
        }
        return found;
    }

    private static void checkHandler(ClassNode target, ClassNode mixin, MethodNode handler, MethodNode method) {
        boolean isVoid = Type.getReturnType(method.desc) == Type.VOID_TYPE;
        Type[] targetArgs = Type.getArgumentTypes(method.desc);
        Type[] args = Type.getArgumentTypes(handler.desc);
        String callback = isVoid ? CI : CIR;
        boolean ok = args.length > 0 && args[args.length - 1].getInternalName().equals(callback)
                && (args.length == 1 || Arrays.equals(Arrays.copyOf(args, args.length - 1), targetArgs))
                && Type.getReturnType(handler.desc) == Type.VOID_TYPE
                && isStatic(handler) == isStatic(method);
        if (!ok) {
            throw fail(mixin, handler.name + handler.desc, target, "handler does not match target method "
                    + method.name + method.desc + (isStatic(method) ? " (static)" : "")
                    + "; expected (" + (targetArgs.length > 0 ? "[target parameters], " : "") + dotted(callback) + ")");
        }
    }

    private static List<AbstractInsnNode> returnInsns(MethodNode method) {
        List<AbstractInsnNode> result = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() >= Opcodes.IRETURN && insn.getOpcode() <= Opcodes.RETURN) {
                result.add(insn);
            }
        }
        return result;
    }

    private static void injectHead(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable) {
        Type returnType = Type.getReturnType(method.desc);
        InsnList code = new InsnList();
        int ci = newLocal(method, 1);
        newCallback(code, method, cancellable, -1);
        code.add(new VarInsnNode(Opcodes.ASTORE, ci));
        callHandler(code, target, method, handler, ci);
        if (cancellable) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(Opcodes.ALOAD, ci));
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CI, "isCancelled", "()Z", false));
            code.add(new JumpInsnNode(Opcodes.IFEQ, proceed));
            if (returnType != Type.VOID_TYPE) {
                code.add(new VarInsnNode(Opcodes.ALOAD, ci));
                returnValue(code, returnType);
            }
            code.add(new InsnNode(returnType.getOpcode(Opcodes.IRETURN)));
            code.add(proceed);
        }
        method.instructions.insert(code);
    }

    /** Inserts the handler call before a return instruction; non-void methods return cir.getReturnValue(). */
    private static void injectReturn(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable,
            AbstractInsnNode point) {
        Type returnType = Type.getReturnType(method.desc);
        InsnList code = new InsnList();
        int value = -1;
        if (returnType != Type.VOID_TYPE) {
            value = newLocal(method, returnType.getSize());
            code.add(new VarInsnNode(returnType.getOpcode(Opcodes.ISTORE), value));
        }
        int ci = newLocal(method, 1);
        newCallback(code, method, cancellable, value);
        code.add(new VarInsnNode(Opcodes.ASTORE, ci));
        callHandler(code, target, method, handler, ci);
        if (returnType != Type.VOID_TYPE) {
            code.add(new VarInsnNode(Opcodes.ALOAD, ci));
            returnValue(code, returnType);
        }
        method.instructions.insertBefore(point, code);
    }

    /** Pushes a new CallbackInfo(Returnable); with the value of local {@code value} if it is not -1. */
    private static void newCallback(InsnList code, MethodNode method, boolean cancellable, int value) {
        Type returnType = Type.getReturnType(method.desc);
        String type = returnType == Type.VOID_TYPE ? CI : CIR;
        code.add(new TypeInsnNode(Opcodes.NEW, type));
        code.add(new InsnNode(Opcodes.DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
        String desc = "(Ljava/lang/String;Z)V";
        if (value >= 0) {
            code.add(new VarInsnNode(returnType.getOpcode(Opcodes.ILOAD), value));
            box(code, returnType);
            desc = "(Ljava/lang/String;ZLjava/lang/Object;)V";
        }
        code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, type, "<init>", desc, false));
    }

    private static void callHandler(InsnList code, ClassNode target, MethodNode method, MethodNode handler, int ci) {
        int slot = 0;
        if (!isStatic(method)) {
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
            slot = 1;
        }
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        if (handlerArgs.length > 1) {
            for (Type arg : Type.getArgumentTypes(method.desc)) {
                code.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                slot += arg.getSize();
            }
        }
        code.add(new VarInsnNode(Opcodes.ALOAD, ci));
        int opcode = isStatic(handler) ? Opcodes.INVOKESTATIC
                : (handler.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        code.add(new MethodInsnNode(opcode, target.name, handler.name, handler.desc, false));
    }

    /** Expects a CallbackInfoReturnable on the stack; leaves its return value cast/unboxed to {@code type}. */
    private static void returnValue(InsnList code, Type type) {
        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;", false));
        String box = boxType(type);
        if (box != null) {
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, box));
            code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, box, type.getClassName() + "Value",
                    "()" + type.getDescriptor(), false));
        } else if (!type.getInternalName().equals(OBJECT)) {
            code.add(new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName()));
        }
    }

    private static void box(InsnList code, Type type) {
        String box = boxType(type);
        if (box != null) {
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, box, "valueOf",
                    "(" + type.getDescriptor() + ")L" + box + ";", false));
        }
    }

    /** Wrapper class of a primitive type, or null for reference types. */
    private static String boxType(Type type) {
        switch (type.getSort()) {
            case Type.BOOLEAN: return "java/lang/Boolean";
            case Type.BYTE: return "java/lang/Byte";
            case Type.CHAR: return "java/lang/Character";
            case Type.SHORT: return "java/lang/Short";
            case Type.INT: return "java/lang/Integer";
            case Type.FLOAT: return "java/lang/Float";
            case Type.LONG: return "java/lang/Long";
            case Type.DOUBLE: return "java/lang/Double";
            default: return null;
        }
    }

    private static int newLocal(MethodNode method, int size) {
        int index = method.maxLocals;
        method.maxLocals += size;
        return index;
    }

    // ---- accessor / invoker interfaces ----

    private void applyAccessors(ClassNode target, List<MethodNode> originals, ClassNode mixin) {
        if (!target.interfaces.contains(mixin.name)) {
            target.interfaces.add(mixin.name);
        }
        for (MethodNode method : mixin.methods) {
            AnnotationNode accessor = annotation(method.invisibleAnnotations, ACCESSOR);
            AnnotationNode invoker = annotation(method.invisibleAnnotations, INVOKER);
            if (isStatic(method)) {
                // A static @Accessor is passed over with no effect and no error, whereas Mixin
                // generates static accessors as well.
                if (invoker != null) {
                    // The interface calls this method directly, so it must be public.
                    MethodNode called = findMethod(originals, value(invoker, "value"), method.desc);
                    if (called == null || !isStatic(called)) {
                        throw fail(mixin, method.name, target, "static method " + value(invoker, "value")
                                + method.desc + " not found");
                    }
                    called.access = (called.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC;
                }
            } else if ((method.access & Opcodes.ACC_ABSTRACT) != 0) {
                if (accessor != null) {
                    // The field name comes only from the annotation's value, whereas Mixin infers
                    // it from a get, set or is prefix when the value is left out; here a missing
                    // value gives a null name and fails with "field null not found".
                    target.methods.add(accessorMethod(target, mixin, method, value(accessor, "value")));
                } else if (invoker != null) {
                    // The method name likewise comes only from the value, whereas Mixin can infer
                    // it from a call or invoke prefix; with no value, findMethod matches nothing
                    // and the invoker fails as not found.
                    target.methods.add(invokerMethod(target, originals, mixin, method, value(invoker, "value")));
                }
            }
        }
    }

    private static MethodNode accessorMethod(ClassNode target, ClassNode mixin, MethodNode method, String fieldName) {
        FieldNode field = target.fields.stream().filter(f -> f.name.equals(fieldName)).findFirst().orElse(null);
        if (field == null) {
            throw fail(mixin, method.name, target, "field " + fieldName + " not found");
        }
        Type fieldType = Type.getType(field.desc);
        Type returnType = Type.getReturnType(method.desc);
        Type[] args = Type.getArgumentTypes(method.desc);
        boolean fieldStatic = (field.access & Opcodes.ACC_STATIC) != 0;
        MethodNode generated = new MethodNode(Opcodes.ACC_PUBLIC, method.name, method.desc, null, null);
        InsnList code = generated.instructions;
        if (!fieldStatic) {
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
        }
        if (args.length == 0 && returnType.equals(fieldType)) {
            code.add(new FieldInsnNode(fieldStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, target.name, field.name, field.desc));
            code.add(new InsnNode(returnType.getOpcode(Opcodes.IRETURN)));
        } else if (args.length == 1 && returnType == Type.VOID_TYPE && args[0].equals(fieldType)) {
            code.add(new VarInsnNode(fieldType.getOpcode(Opcodes.ILOAD), 1));
            code.add(new FieldInsnNode(fieldStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, target.name, field.name, field.desc));
            code.add(new InsnNode(Opcodes.RETURN));
        } else {
            throw fail(mixin, method.name + method.desc, target, "not a getter or setter for field "
                    + fieldName + " of type " + fieldType.getClassName());
        }
        return generated;
    }

    private static MethodNode invokerMethod(ClassNode target, List<MethodNode> originals, ClassNode mixin,
            MethodNode method, String methodName) {
        MethodNode called = findMethod(originals, methodName, method.desc);
        if (called == null) {
            throw fail(mixin, method.name, target, "method " + methodName + method.desc + " not found");
        }
        MethodNode generated = new MethodNode(Opcodes.ACC_PUBLIC, method.name, method.desc, null, null);
        InsnList code = generated.instructions;
        int opcode;
        if (isStatic(called)) {
            opcode = Opcodes.INVOKESTATIC;
        } else {
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
            opcode = (called.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        }
        loadArgs(code, method.desc, 1);
        code.add(new MethodInsnNode(opcode, target.name, called.name, called.desc, false));
        code.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN)));
        return generated;
    }

    /** Replaces the body of each static @Invoker method of a mixin interface by a call to the target. */
    private static void rewriteStaticInvokers(ClassNode itf) {
        String target = targets(itf).get(0).getInternalName();
        for (MethodNode method : itf.methods) {
            if (!isStaticInvoker(method)) {
                continue;
            }
            String name = value(annotation(method.invisibleAnnotations, INVOKER), "value");
            method.instructions.clear();
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            loadArgs(method.instructions, method.desc, 0);
            method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, target, name, method.desc, false));
            method.instructions.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN)));
        }
    }

    private static void loadArgs(InsnList code, String desc, int slot) {
        for (Type arg : Type.getArgumentTypes(desc)) {
            code.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
            slot += arg.getSize();
        }
    }

    // ---- helpers ----

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private static List<Type> targets(ClassNode node) {
        AnnotationNode mixin = annotation(node.invisibleAnnotations, MIXIN);
        if (mixin == null) {
            return new ArrayList<>();
        }
        // Only the class-literal value is read, so Mixin's string targets attribute, used for
        // classes that cannot be named in source, is ignored, and such a mixin fails in add as
        // having no target.
        List<Type> value = value(mixin, "value");
        return value == null ? new ArrayList<>() : value;
    }

    private static boolean isStaticInvoker(MethodNode method) {
        return isStatic(method) && annotation(method.invisibleAnnotations, INVOKER) != null;
    }

    private static boolean isInterface(ClassNode node) {
        return (node.access & Opcodes.ACC_INTERFACE) != 0;
    }

    private static boolean isStatic(MethodNode method) {
        return (method.access & Opcodes.ACC_STATIC) != 0;
    }

    private static MethodNode findMethod(List<MethodNode> methods, String name, String desc) {
        for (MethodNode method : methods) {
            if (method.name.equals(name) && method.desc.equals(desc)) {
                return method;
            }
        }
        return null;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(desc)) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static boolean has(List<AnnotationNode> annotations, String desc) {
        return annotation(annotations, desc) != null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(AnnotationNode annotation, String key) {
        if (annotation.values != null) {
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(key)) {
                    return (T) annotation.values.get(i + 1);
                }
            }
        }
        return null;
    }

    private static IllegalStateException fail(ClassNode mixin, String member, ClassNode target, String reason) {
        return new IllegalStateException("Mixin " + dotted(mixin.name) + " member " + member
                + " cannot be applied to " + dotted(target.name) + ": " + reason);
    }

    private static String dotted(String internalName) {
        return internalName.replace('/', '.');
    }

    /**
     * Computes frames without loading classes: superclass chains are read from class file resources
     * of the transforming loader (then the system loader). Interfaces and unknown types merge to Object.
     */
    private static final class ResourceClassWriter extends ClassWriter {
        private final ClassLoader loader;

        ResourceClassWriter(ClassLoader loader) {
            super(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            this.loader = loader;
        }

        @Override
        protected String getCommonSuperClass(String type1, String type2) {
            if (type1.equals(type2)) {
                return type1;
            }
            List<String> chain1 = superChain(type1);
            List<String> chain2 = superChain(type2);
            if (chain1 == null || chain2 == null) {
                return OBJECT;
            }
            for (String type : chain2) {
                if (chain1.contains(type)) {
                    return type;
                }
            }
            return OBJECT;
        }

        /** The type and its superclasses up to Object, or null for interfaces and unreadable types. */
        private List<String> superChain(String type) {
            List<String> chain = new ArrayList<>();
            for (String current = type; current != null; ) {
                chain.add(current);
                if (current.equals(OBJECT)) {
                    return chain;
                }
                ClassReader reader = reader(current);
                if (reader == null || (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0) {
                    return null;
                }
                current = reader.getSuperName();
            }
            return null;
        }

        private ClassReader reader(String type) {
            String resource = type + ".class";
            for (ClassLoader candidate : new ClassLoader[] {loader, ClassLoader.getSystemClassLoader()}) {
                if (candidate == null) {
                    continue;
                }
                try (InputStream in = candidate.getResourceAsStream(resource)) {
                    if (in != null) {
                        return new ClassReader(in.readAllBytes());
                    }
                } catch (IOException e) {
                    // Try the next loader.
                }
            }
            return null;
        }
    }
}
