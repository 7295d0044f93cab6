package com.galritor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.io.TempDir;

import host.HostConsole;

/** A stand-in server's console in a fresh folder, fed lines as a user types them. */
public abstract class ConsoleTest {
    protected static final String BO = UUID.nameUUIDFromBytes("OfflinePlayer:Bo".getBytes(StandardCharsets.UTF_8)).toString();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    @TempDir protected Path folder;
    protected HostConsole console;

    protected PrintStream out() {
        return new PrintStream(printed, true, StandardCharsets.UTF_8);
    }

    /** Runs the lines and returns what they printed. */
    protected String run(String... lines) {
        printed.reset();
        for (String line : lines) console.exec(line);
        return printed.toString(StandardCharsets.UTF_8);
    }
}
