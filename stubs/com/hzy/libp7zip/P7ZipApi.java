// Stand-in for libp7zip's com.hzy.libp7zip.P7ZipApi: hands the 7z command line on to Debian's `7z`.
package com.hzy.libp7zip;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class P7ZipApi {

    /** Runs a command line such as "7z a -tzip '/dir/a.zip' '/x/y z.jpg'"; returns 7z's exit code. */
    public static int executeCommand(String command) {
        List<String> args = parse(command);
        if (args.isEmpty()) {
            return 7;
        }
        args.set(0, "7z");
        try {
            ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true);
            builder.environment().put("LC_ALL", "C.UTF-8");
            Process process = builder.start();
            InputStream out = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (out.read(buffer) != -1) {
                // 7z's report is not shown
            }
            return process.waitFor();
        } catch (Exception e) {
            return 2;
        }
    }

    /** Splits at blanks outside quotes; '...' and "..." group words and the quotes are dropped. */
    private static List<String> parse(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    args.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            args.add(word.toString());
        }
        return args;
    }
}
