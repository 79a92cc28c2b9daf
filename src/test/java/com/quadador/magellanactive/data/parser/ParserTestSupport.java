package com.quadador.magellanactive.data.parser;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the parser tests share: a file to parse, and a parse run to its end.
 */
final class ParserTestSupport {

    private ParserTestSupport() {
    }

    /** Writes the file's bytes into the app's files and returns its path. */
    static String write(Context context, String name, byte[] bytes) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    /**
     * Parses one file on the parser's worker and returns true for onFinishParse, false for onFailParse.
     */
    static boolean parse(DataParser parser, String path) throws InterruptedException {
        final boolean[] finished = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        parser.setListener(new DataParser.DataParserListener() {
            @Override
            public void onStartParse() {
            }

            @Override
            public void onProcessParsing(float percentage) {
            }

            @Override
            public void onFinishParse() {
                finished[0] = true;
                done.countDown();
            }

            @Override
            public void onFailParse() {
                done.countDown();
            }
        });
        parser.parseFile(path);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the parser did not finish " + path);
        }
        parser.stopParse();
        return finished[0];
    }
}
