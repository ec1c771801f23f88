/*
 * Looks up and uses public fields, methods, constructors and enum constants by name through Java
 * reflection, passing any reflection error on to the caller. The varargs overloads derive
 * parameter types from the runtime classes of the arguments, turning boxed values into their
 * primitive types via isWrapClass and wrapClass. The Class[] overloads take the types from the
 * caller instead. getEnumInstance builds on invokeMethod to compare each constant's name.
 */
package org.n.account.core.utils;

import java.lang.reflect.Field;

import org.n.account.core.contract.NotProguard;

@NotProguard
public class ReflectUtils {

    /**
     * 获取属性
     */
    public static Object getProperty(Object obj, String fieldName) throws Exception {
        Class clazz = obj.getClass();
        // getField finds only public fields, inherited ones included; a private field throws
        // NoSuchFieldException before setAccessible runs.
        Field field = clazz.getField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 获取类的静态属性
     */
    public static Object getStaticProperty(String fullClassName, String fieldName) throws Exception {
        Class clazz = Class.forName(fullClassName);
        // The argument to get has no effect for a static field, so the Class object is passed in
        // place of an instance.
        return clazz.getField(fieldName).get(clazz);
    }

    /**
     * 调用方法，并返回对应参数
     */
    public static Object invokeMethod(Object obj, String methodName, Object... args) throws Exception {
        Class clazz = obj.getClass();
        if (args != null) {
            // Types must match the declared parameters exactly: invokeMethod(obj, "setCount", 5)
            // looks up setCount(int), and a String argument won't match a parameter declared as
            // CharSequence. A null element throws NullPointerException when its class is read.
            Class[] classes = new Class[args.length];
            for (int i = 0, length = args.length; i < length; i++) {
                if (isWrapClass(args[i])) {
                    classes[i] = wrapClass(args[i]);
                } else {
                    classes[i] = args[i].getClass();
                }
            }
            return clazz.getMethod(methodName, classes).invoke(obj, args);
        } else {
            // A null args array means no parameters; an empty array also reaches getMethod with no
            // types, through the branch above.
            return clazz.getMethod(methodName).invoke(obj);
        }
    }

    /**
     * 调用方法的另一种，并返回对应参数
     *
     * @param classes    参数类型列表
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] classes, Object... args) throws Exception {
        Class clazz = obj.getClass();
        // When args is null the classes array is ignored and the no-argument method is looked up.
        if (args == null) {
            return clazz.getMethod(methodName).invoke(obj);
        } else {
            return clazz.getMethod(methodName, classes).invoke(obj, args);
        }
    }

    /**
     * 调用类的静态方法，并返回对应参数
     */
    public static Object invokeStaticMethod(String fullClassName, String methodName, Object... args) throws Exception {
        Class clazz = Class.forName(fullClassName);
        if (args != null) {
            Class[] classes = new Class[args.length];
            for (int i = 0, length = args.length; i < length; i++) {
                if (isWrapClass(args[i])) {
                    classes[i] = wrapClass(args[i]);
                } else {
                    classes[i] = args[i].getClass();
                }
            }
            return clazz.getMethod(methodName, classes).invoke(null, args);
        } else {
            return clazz.getMethod(methodName).invoke(null);
        }
    }

    /**
     * 另一种方式调用类的静态方法，并返回对应参数
     */
    public static Object invokeStaticMethod(String fullClassName, String methodName, Class[] classes, Object... args) throws Exception {
        Class clazz = Class.forName(fullClassName);
        if (args == null) {
            return clazz.getMethod(methodName).invoke(null);
        } else {
            return clazz.getMethod(methodName, classes).invoke(null, args);
        }
    }

    /**
     * 获得对象实例
     */
    public static Object newInstance(String fullClassName, Object... args) throws Exception {
        Class clazz = Class.forName(fullClassName);
        Class[] classes = new Class[args.length];
        for (int i = 0, length = args.length; i < length; i++) {
            if (isWrapClass(args[i])) {
                classes[i] = wrapClass(args[i]);
            } else {
                classes[i] = args[i].getClass();
            }
        }
        // Same exact-type rule as invokeMethod: a boxed Long argument finds a constructor declared
        // with long, not one declared with Long.
        return clazz.getConstructor(classes).newInstance(args);

    }

    /**
     * 获取对象实例
     *
     * @param classes       构造函数参数类型列表
     */
    public static Object newInstance(String fullClassName, Class[] classes, Object... args) throws Exception {
        Class clazz = Class.forName(fullClassName);
        return clazz.getConstructor(classes).newInstance(args);
    }

    /**
     * 按名称获取枚举常量
     *
     * @param name          枚举名称
     */
    public static Object getEnumInstance(String fullClassName, String name) throws Exception {
        Class clazz = Class.forName(fullClassName);
        Object[] objects = clazz.getEnumConstants();
        for (Object object : objects) {
            // Returns the first constant whose name() equals name, or null when none does; the
            // comparison is case-sensitive.
            String itemName = (String) invokeMethod(object, "name");
            if (itemName.equals(name)) {
                return object;
            }
        }
        return null;

    }


    /**
     * 判断变量是否是基本类型的包装类型
     */
    public static boolean isWrapClass(Object obj) {
        try {
            // Wrapper classes expose a public static TYPE field that holds their primitive class;
            // other classes lack it, and the resulting exception gives false.
            return ((Class) obj.getClass().getField("TYPE").get(null)).isPrimitive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将基本类型的obj转换为boolean、int等
     */
    public static Class wrapClass(Object obj) {
        if (obj instanceof Integer) {
            return int.class;
        } else if (obj instanceof Float) {
            return float.class;
        } else if (obj instanceof Double) {
            return double.class;
        } else if (obj instanceof Long) {
            return long.class;
        } else if (obj instanceof Short) {
            return short.class;
        } else if (obj instanceof Boolean) {
            return boolean.class;
        } else if (obj instanceof Byte) {
            return byte.class;
        } else if (obj instanceof Character) {
            return char.class;
        } else {
            return obj.getClass();
        }

    }
}
