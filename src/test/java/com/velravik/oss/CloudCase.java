package com.velravik.oss;

import org.junit.BeforeClass;

import java.io.File;
import java.nio.file.Files;

/**
 * Points the platform stand-in at a new storage root, before the app starts, with the demo user's folder in it.
 */
public abstract class CloudCase {
    public static final String USER = "demo.user@mail.example";
    protected static File root;
    protected static File userDir;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        root = Files.createTempDirectory("cloud").toFile();
        userDir = new File(root, USER);
        userDir.mkdir();
        System.setProperty("velravik.root", root.getPath());
    }
}
