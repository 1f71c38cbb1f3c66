/*
 * Exercises ResourceManager through thread-local instances of test contexts configured on the
 * class path. It covers folder trees, reading files from the file system, the class path and jars,
 * filtered listings, the exceptions for wrong paths and nodes, and the closing of streams on
 * release. Each test gets its manager by context name, and the After method releases all
 * thread-local instances so the next test builds a new one. The files for the jar test are written
 * to a temporary folder whose path reaches the configuration through a system property.
 */
package com.g1.cdq.common.resourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceManagerTest {

   /**
    * Used wherever a test expects the full listing of a folder.
    */
   private static final ResourceNodeFilter ALL = UniversallyAcceptingResourceNodeFilter.INSTANCE;

   @Rule
   public TemporaryFolder _temp = new TemporaryFolder();

   @After
   public void releaseManagers() {
      ResourceManager.releaseThreadLocalInstances();
   }

   @Test
   public void configurationBuildsNestedVirtualFolders() throws Exception {
      ResourceManager manager = ResourceManager.getThreadLocalInstance("rmtest");
      // names sorts its result, so the expected lists are alphabetical whatever order the manager
      // lists in.
      assertEquals(Arrays.asList("conf", "data", "defaults"), names(manager.listFolders("/", ALL)));
      assertEquals(Arrays.asList("base", "ext"), names(manager.listFolders("/data", ALL)));
   }

   @Test
   public void contextWithoutConfigurationFailsNamingIt() {
      try {
         ResourceManager.getThreadLocalInstance("no-such-context");
         fail();
      }
      catch (IllegalStateException e) {
         // The failure must name the context whose configuration is missing.
         assertTrue(e.getMessage(), e.getMessage().contains("no-such-context"));
      }
   }

   @Test
   public void fileIsReadThroughFileSystemConnectorCaseInsensitively() throws Exception {
      ResourceManager manager = ResourceManager.getThreadLocalInstance("rmtest");
      // The path differs in case from the listed names conf and hello.txt, yet it still resolves.
      assertEquals("hello from the file system", read(manager.getResourceFileAsStream("/CONF/Hello.txt")));
   }

   @Test
   public void rootWithUndefinedPropertyFails() {
      try {
         ResourceManager.getThreadLocalInstance("rmtest-undefined");
         fail();
      }
      catch (IllegalArgumentException e) {
         // Building the manager for rmtest-undefined must fail at once, with a message about
         // unrecognized properties.
         assertTrue(e.getMessage(), e.getMessage().contains("unrecognized properties"));
      }
   }

   @Test
   public void classpathFileIsReadUnderItsVirtualName() throws Exception {
      ResourceManager manager = ResourceManager.getThreadLocalInstance("rmtest");
      ResourceFile[] files = manager.listFiles("/defaults", ALL);
      assertEquals(Arrays.asList("greeting.txt"), names(files));
      // A file served from the class path is reported as static.
      assertTrue(files[0].isStatic());
      assertEquals("greetings from the class path", read(files[0].openInputStream()));
   }

   @Test
   public void jarFilesAreListedAndReadInPlaceOfTheJar() throws Exception {
      // The lib folder gets a valid jar, a file named .jar that isn't one, and a plain file.
      File lib = _temp.newFolder("lib");
      JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "resources.jar")), new Manifest());
      jar.putNextEntry(new JarEntry("inside.txt"));
      jar.write("read from the jar".getBytes("UTF-8"));
      jar.close();
      write(new File(lib, "broken.jar"), "not a jar");
      write(new File(lib, "plain.txt"), "plain");
      // Set before getThreadLocalInstance below builds the rmtest-jar manager, so that its
      // configuration can use the temporary folder.
      System.setProperty("rmtest.jar.home", _temp.getRoot().getPath());

      ResourceManager manager = ResourceManager.getThreadLocalInstance("rmtest-jar");
      // Neither jar appears in the listing; inside.txt from the valid jar is listed beside
      // plain.txt.
      assertEquals(Arrays.asList("inside.txt", "plain.txt"), names(manager.listFiles("/lib", ALL)));
      assertEquals("read from the jar", read(manager.getResourceFileAsStream("/lib/inside.txt")));
   }

   @Test
   public void listingFiltersAndRejectsWrongNodes() throws Exception {
      ResourceManager manager = ResourceManager.getThreadLocalInstance("rmtest");
      ResourceNodeFilter textFiles = new ResourceNodeFilter() {
         public boolean accept(ResourceNode node) {
            return node.getName().endsWith(".txt");
         }
      };
      // The filter keeps hello.txt and drops the other files in /conf, while all folders there are
      // listed as sub.
      assertEquals(Arrays.asList("hello.txt"), names(manager.listFiles("/conf", textFiles)));
      assertEquals(Arrays.asList("sub"), names(manager.listFolders("/conf", ALL)));
      // No root folder name ends in .txt, so the filter empties the listing.
      assertEquals(Collections.EMPTY_LIST, names(manager.listFolders("/", textFiles)));
      // A file can't be listed, a folder can't be opened as a stream, and a missing path can't be
      // resolved; each case raises its own exception type.
      try {
         manager.listFiles("/conf/hello.txt", ALL);
         fail();
      }
      catch (UnlistableResourceNodeException e) {
      }
      try {
         manager.getResourceFileAsStream("/conf/sub");
         fail();
      }
      catch (UnopenableResourceNodeException e) {
      }
      try {
         manager.getResourceFileAsStream("/conf/missing.txt");
         fail();
      }
      catch (UnresolvableResourcePathException e) {
      }
   }

   @Test
   public void releaseClosesStreamsStillOpen() throws Exception {
      ResourceManager manager = ResourceManager.getThreadLocalInstance("rmtest");
      InputStream first = manager.getResourceFileAsStream("/conf/hello.txt");
      // Releasing one manager closes the stream it handed out.
      manager.release();
      assertClosed(first);

      InputStream second = manager.getResourceFileAsStream("/conf/hello.txt");
      // The static release also closes open streams and drops the thread's instances, so the next
      // call builds a different manager.
      ResourceManager.releaseThreadLocalInstances();
      assertClosed(second);
      assertNotSame(manager, ResourceManager.getThreadLocalInstance("rmtest"));
   }

   /**
    * A closed stream must fail on read with IOException; a successful read fails the test.
    */
   private static void assertClosed(InputStream stream) {
      try {
         stream.read();
         fail("stream still open");
      }
      catch (IOException e) {
      }
   }

   private static List names(ResourceNode[] nodes) {
      List names = new ArrayList();
      for (int i = 0; i < nodes.length; i++) {
         names.add(nodes[i].getName());
      }
      Collections.sort(names);
      return names;
   }

   private static String read(InputStream stream) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int b = stream.read(); b >= 0; b = stream.read()) {
         out.write(b);
      }
      stream.close();
      // Decoded as UTF-8 and trimmed, so a trailing newline in a resource file doesn't affect the
      // comparison.
      return out.toString("UTF-8").trim();
   }

   private static void write(File file, String text) throws IOException {
      FileOutputStream out = new FileOutputStream(file);
      out.write(text.getBytes("UTF-8"));
      out.close();
   }
}
