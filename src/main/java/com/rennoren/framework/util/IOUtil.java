/*
 * Reads, writes, lists and deletes files, mostly in the directory that FileUtil.getAppHomeName()
 * returns. The two-argument write and the one-argument read form the everyday pair: write replaces
 * the file with the content in UTF-8 plus a trailing tab, and read joins the file's lines without
 * their line breaks. Errors are printed or swallowed rather than thrown, so callers see a failure
 * only as an empty string or an unchanged file.
 */
package com.rennoren.framework.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;

public class IOUtil {

    public static final String appHomeName = "AppHeader";

    /**
     * Uses mode 0, so the file is replaced: writing "abc" leaves "abc\t" on disk, and read then
     * returns "abc\t".
     */
    public static void write(String filename, String content) {
        write(FileUtil.getAppHomeName(), filename, content, 0);
    }

    public static String read(String filename) throws IOException {
        return read(FileUtil.getAppHomeName(), filename, 1);
    }

    /**
     * mode picks the writer: 0 replaces the file as UTF-8, 1 appends the raw content in the
     * platform default charset, and 2 replaces it through a PrintStream in the default charset.
     * Both replacing modes add a tab after the content, and any other mode writes nothing.
     */
    public static void write(String pathname, String filename, String content, int mode) {
        String temp = pathname + File.separator + filename;
        File file = new File(temp);
        // The file is made writable or created first; a failed create is ignored, and the write
        // below then fails with its own error swallowed or printed.
        if (file.exists()) {
            file.setWritable(true);
        } else {
            try {
                file.createNewFile();
            } catch (IOException ex) {
            }
        }

        if (mode == 0) {
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
                out.write(content + "\t");
                out.flush();
                out.close();
            } catch (Exception ex) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (mode == 1) {
            try (RandomAccessFile rfile = new RandomAccessFile(file, "rw")) {
                // Seeking to the current length before writing is what makes this branch append.
                rfile.seek(file.length());
                rfile.write(content.getBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mode == 2) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                PrintStream p = new PrintStream(out);
                p.print(content + "\t");
                p.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static File[] list(String pathname) {
        File f = new File(pathname);
        File[] files = new File[0];
        if (f.isDirectory()) files = f.listFiles();
        return files;
    }

    /**
     * mode picks the reader: 0 decodes the whole byte buffer in the default charset, 1 joins lines
     * read in the default charset, and 2 joins lines read as UTF-8. Modes 1 and 2 drop line
     * terminators, so "a\nb" becomes "ab". Any exception or unknown mode yields an empty string
     * instead of an IOException.
     */
    public static String read(String pathname, String filename, int mode) throws IOException {
        File file = new File(pathname, filename);

        if (mode == 0) {
            try {
                FileInputStream in = new FileInputStream(file);
                // The buffer is sized by available(), and a single read call fills it.
                byte[] buff = new byte[in.available()];
                in.read(buff);
                in.close();
                return new String(buff);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mode == 1) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                StringBuffer json = new StringBuffer();
                while ((tempString = reader.readLine()) != null) json.append(tempString);
                reader.close();
                return json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            try {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                String result = "";
                while ((line = bufReader.readLine()) != null)
                    result += line;
                bufReader.close();
                inputReader.close();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Recurses through directories and deletes each file, but removes no directory, this one
     * included, so the folder structure stays in place.
     */
    public static void delete(File file) {
        if (!file.exists()) return;
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                return;
            }
            for (File f : childFile)
                delete(f);
        }
    }

}
