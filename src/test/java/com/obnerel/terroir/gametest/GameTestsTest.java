package com.obnerel.terroir.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.GameTests;

/** Every game test of the mod, each as its own test case, through the host's game test run. */
class GameTestsTest {

    @TestFactory
    Stream<DynamicTest> gameTests() {
        assertEquals(53, GameTests.names().size());
        return GameTests.names().stream().map(name -> DynamicTest.dynamicTest(name, () -> {
            GameTests.Result result = GameTests.run(name);
            assertTrue(result.passed(), result.failure());
        }));
    }
}
