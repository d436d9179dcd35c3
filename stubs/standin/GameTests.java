// Stand-in host part: the game test run, as NeoForge's game test server does it - every @GameTest of the mod's @GameTestHolder classes, each on a fresh region.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;

public final class GameTests {
    public static final String NAMESPACE = "terroir";
    private static final String PACKAGE = Launcher.MOD_PACKAGE + ".gametest";
    /** Regions lie side by side along x, far enough apart that no test reaches into another's. */
    private static final int REGION_SPACING = 256;
    private static final int REGION_Y = 0;

    private static int regions;

    /** A test's outcome: failure is null when it passed. */
    public record Result(String name, @Nullable String failure) {
        public boolean passed() {
            return failure == null;
        }
    }

    public static void main(String[] args) {
        try {
            Launcher.start();
        } catch (RuntimeException | LinkageError e) {
            System.out.println("FAILED to start: " + e);
            e.printStackTrace(System.out);
            System.exit(1);
            return;
        }
        int passed = 0;
        int failed = 0;
        for (String name : names()) {
            Result result = run(name);
            if (result.passed()) {
                passed++;
                System.out.println("PASS " + name);
            } else {
                failed++;
                System.out.println("FAIL " + name + ": " + result.failure());
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        System.exit(failed == 0 ? 0 : 1);
    }

    /** The names of all tests, "class.method" in lower case as the game names them. */
    public static List<String> names() {
        return new ArrayList<>(tests().keySet());
    }

    /** Runs one test (by the name names() gives) on a fresh region of the started game. */
    public static Result run(String name) {
        Method method = tests().get(name.toLowerCase(Locale.ROOT));
        if (method == null) {
            throw new IllegalArgumentException("No game test " + name);
        }
        Launcher game = Launcher.start();
        boolean[] succeeded = {false};
        GameTestHelper helper = new GameTestHelper(game.level, nextRegion(), () -> succeeded[0] = true);
        try {
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            return new Result(name, cause instanceof GameTestAssertException ? cause.getMessage() : cause.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new Result(name, succeeded[0] ? null : "the test returned without succeeding");
    }

    private static synchronized BlockPos nextRegion() {
        return new BlockPos(REGION_SPACING * ++regions, REGION_Y, 0);
    }

    private static Map<String, Method> tests() {
        Map<String, Method> tests = new TreeMap<>();
        for (Class<?> type : Launcher.classes(PACKAGE)) {
            GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
            if (holder == null || !holder.value().equals(NAMESPACE)) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    tests.put((type.getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT), method);
                }
            }
        }
        return tests;
    }
}
