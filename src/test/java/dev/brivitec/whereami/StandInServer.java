package dev.brivitec.whereami;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the stand-in server (stubs/) with the packed plug-in jar in a folder of its
 * own, types console lines as a person would, and keeps what it printed.
 */
final class StandInServer {

    final Path dir;
    String out = "";
    String err = "";
    private Process process;
    private Writer in;

    StandInServer() throws IOException {
        dir = Files.createTempDirectory("whereami-");
    }

    Path dataFile(String name) {
        return dir.resolve("plugins/WhereAmI").resolve(name);
    }

    /**
     * Puts the shipped file into the data folder (unless a run already did) and replaces one
     * piece of its text, as an admin edits it.
     */
    StandInServer edit(String name, String from, String to) throws IOException {
        Path file = dataFile(name);
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.copy(Path.of("src/main/resources", name), file);
        }
        String text = Files.readString(file);
        assertTrue(text.contains(from), name + " holds " + from);
        Files.writeString(file, text.replace(from, to));
        return this;
    }

    StandInServer start() throws IOException {
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
                System.getProperty("standin.jar"), System.getProperty("whereami.jar"))
                .directory(dir.toFile())
                .redirectOutput(dir.resolve("out.txt").toFile())
                .redirectError(dir.resolve("err.txt").toFile())
                .start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        return this;
    }

    StandInServer type(String... lines) throws IOException {
        for (String line : lines) {
            in.write(line + "\n");
        }
        in.flush();
        return this;
    }

    /**
     * Waits until the output holds the text, so a file can be edited between two lines.
     */
    StandInServer await(String text) throws Exception {
        for (int i = 0; i < 600 && !Files.readString(dir.resolve("out.txt")).contains(text); i++) {
            Thread.sleep(100);
        }
        return this;
    }

    /**
     * Types stop and waits for the server to exit.
     */
    StandInServer stop() throws Exception {
        type("stop");
        in.close();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "server stopped");
        out = Files.readString(dir.resolve("out.txt"));
        err = Files.readString(dir.resolve("err.txt"));
        return this;
    }

    StandInServer run(String... lines) throws Exception {
        return start().type(lines).stop();
    }

    /**
     * How often the output holds the text.
     */
    int count(String text) {
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /**
     * What the server printed after the first occurrence of the marker.
     */
    String after(String marker) {
        int at = out.indexOf(marker);
        assertTrue(at >= 0, "output holds " + marker + "\n" + out);
        return out.substring(at + marker.length());
    }
}
