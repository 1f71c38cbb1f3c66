/*
 * Keeps one resource tree per context name per thread. The first request for a context creates a
 * manager and has the XML configuration loader build its virtual folders through the tree builder,
 * binding some of them to connectors. Paths are then resolved one element at a time: each step
 * asks the folder's connector to list its contents and adds the folder's virtual subfolders, with
 * names matched ignoring case. Files are opened through their connector, decrypted when flagged,
 * and wrapped so the manager tracks each open stream until it is closed or release() sweeps it.
 * The loader and decryption handler are created once, when the class initializes.
 */
package com.g1.cdq.common.resourcemanager;

import com.g1.cdq.common.resourcemanager.impl.XmlConfigurationLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ResourceManager {

   private static final Log log = LogFactory.getLog(ResourceManager.class);

   /**
    * The instance is stored before loadConfiguration runs. A nested call for the same context on
    * this thread during loading then gets the half-built instance instead of creating and loading
    * another. An instance whose loading fails is dropped again, so the next call loads anew.
    */
   public static ResourceManager getThreadLocalInstance(String context) {
      // Each thread has its own map, so two threads asking for the same context get separate
      // managers with separately loaded trees.
      ResourceManager instance = getThreadContext().getManager(context);
      if (instance == null) {
         instance = new ResourceManager();
         getThreadContext().putManager(context, instance);
         try {
            // Loading uses a fresh tree builder positioned at this instance's root.
            _loader.loadConfiguration(instance.getTreeBuilder(), context);
         }
         catch (RuntimeException e) {
            getThreadContext().getManagers().remove(instance);
            throw e;
         }
      }
      return instance;
   }

   /**
    * Closes every tracked stream of each manager on this thread, then empties the map so the next
    * request for any context builds a new manager.
    */
   public static void releaseThreadLocalInstances() {
      Iterator iter = getThreadContext().getManagers().iterator();
      while (iter.hasNext()) {
         ResourceManager manager = (ResourceManager)iter.next();
         manager.release();
      }
      getThreadContext().clear();
   }

   /**
    * The root gets no connector here, so until configuration binds one its listings contain only
    * virtual folders.
    */
   ResourceManager() {
      _rootFolder = new ResourceFolder();
      _rootFolder.setManager(this);
      _rootFolder.setName("ROOT");
      _rootFolder.setParent(null);
      _openInputStreams = new ArrayList();
      _defaultPathResolver = new PathResolver(new DefaultElementResolver(this));
   }

   public ResourceFolder getRootFolder() {
      return _rootFolder;
   }

   /**
    * The path is resolved from the root, so "/a/b" and "a/b" name the same folder.
    */
   public ResourceFile[] listFiles(String resourceFolderAbsolutePath, ResourceNodeFilter filter) throws ResourceManagerException {
      return listFiles(getRootFolder(), resourceFolderAbsolutePath, filter);
   }

   /**
    * An empty path lists referenceFolder itself; a path ending at a file throws
    * UnlistableResourceNodeException.
    */
   public ResourceFile[] listFiles(ResourceFolder referenceFolder, String resourceFolderRelativePath, ResourceNodeFilter filter) throws ResourceManagerException {
      ResourceNode node = resolveResourcePath(referenceFolder, resourceFolderRelativePath);
      if (!node.isFolder()) {
         throw new UnlistableResourceNodeException("Resource node '" + node.getPath() + "' is not a folder and cannot be listed");
      }
      return listFiles((ResourceFolder)node, filter);
   }

   public ResourceFolder[] listFolders(String resourceFolderAbsolutePath, ResourceNodeFilter filter) throws ResourceManagerException {
      return listFolders(getRootFolder(), resourceFolderAbsolutePath, filter);
   }

   public ResourceFolder[] listFolders(ResourceFolder referenceFolder, String resourceFolderRelativePath, ResourceNodeFilter filter) throws ResourceManagerException {
      ResourceNode node = resolveResourcePath(referenceFolder, resourceFolderRelativePath);
      if (!node.isFolder()) {
         throw new UnlistableResourceNodeException("Resource node '" + node.getPath() + "' is not a folder and cannot be listed");
      }
      return listFolders((ResourceFolder)node, filter);
   }

   public InputStream getResourceFileAsStream(String resourceFileAbsolutePath) throws ResourceManagerException {
      return getResourceFileAsStream(getRootFolder(), resourceFileAbsolutePath);
   }

   /**
    * The returned stream stays tracked by this manager until the caller closes it or release()
    * runs.
    */
   public InputStream getResourceFileAsStream(ResourceFolder referenceFolder, String resourceFileRelativePath) throws ResourceManagerException {
      ResourceNode node = resolveResourcePath(referenceFolder, resourceFileRelativePath);
      if (!node.isFile()) {
         throw new UnopenableResourceNodeException("Resource node '" + node.getPath() + "' is not a file and cannot be opened");
      }
      return openInputStream((ResourceFile)node);
   }

   /**
    * A stream whose close throws is only logged and stays tracked, since its wrapper removes
    * itself only after a successful close, so a later call tries it again.
    */
   public void release() {
      // iterate over a copy, since closing a stream removes it from the list
      for (Iterator iter = new ArrayList(_openInputStreams).iterator(); iter.hasNext();) {
         InputStream inputStream = (InputStream) iter.next();
         try {
            inputStream.close();
         } catch (IOException e) {
            log.warn("Unable to close input stream during call to release()");
         }
      }
   }

   public ResourceNode resolveResourcePath(ResourceFolder referenceFolder, String relativeNodePath) throws ResourceManagerException {
      return _defaultPathResolver.resolvePath(referenceFolder, relativeNodePath);
   }

   /**
    * Closes any streams still open when the manager is garbage-collected.
    */
   @Override
   protected void finalize() throws Throwable {
      try {
         release();
      }
      finally {
         super.finalize();
      }
   }

   /**
    * Each call asks the connector afresh through a new collector; a folder never bound to a
    * connector yields an empty array.
    */
   ResourceFile[] listFiles(ResourceFolder parentFolder, ResourceNodeFilter filter) throws ResourceConnectorException {
      ResourceConnector connector = parentFolder.getConnector();
      ResourceHandle handle = parentFolder.getHandle();
      ResourceNodeCollector nodeCollector = new ResourceNodeCollector(parentFolder, connector, filter);
      if (connector != null) {
         connector.listFolderContents(nodeCollector, handle);
      }
      List files = nodeCollector.getCollectedFiles();
      return (ResourceFile[])files.toArray(new ResourceFile[files.size()]);
   }

   /**
    * Connector-listed folders come first and accepted virtual folders after them, so when names
    * clash, a path lookup (which takes the first match) finds the connector's folder. The filter
    * is called directly on each virtual folder, so it must not be null when any exist.
    */
   ResourceFolder[] listFolders(ResourceFolder parentFolder, ResourceNodeFilter filter) throws ResourceConnectorException {
      ResourceConnector connector = parentFolder.getConnector();
      ResourceHandle handle = parentFolder.getHandle();
      ResourceNodeCollector nodeCollector = new ResourceNodeCollector(parentFolder, connector, filter);
      if (connector != null) {
         connector.listFolderContents(nodeCollector, handle);
      }
      List virtuals = parentFolder.getVirtualFolders();
      List folders = nodeCollector.getCollectedFolders();
      for (Iterator iter = virtuals.iterator(); iter.hasNext();) {
         ResourceFolder folder = (ResourceFolder)iter.next();
         if (filter.accept(folder)) {
            folders.add(folder);
         }
      }
      return (ResourceFolder[])folders.toArray(new ResourceFolder[folders.size()]);
   }

   /**
    * The file's connector opens the raw stream. If the decryption handler fails, the raw stream is
    * closed before ResourceManagerException is thrown, and a failure to close is only logged. The
    * wrapper registers itself for release().
    */
   InputStream openInputStream(ResourceFile file) throws ResourceManagerException {
      ResourceConnector connector = file.getConnector();
      ResourceHandle handle = file.getHandle();
      InputStream inputStream = connector.connectToResourceFile(handle);
      if (file.isEncrypted()) {
         try {
            inputStream = _decryptionHandler.createDecryptingInputStream(inputStream);
         }
         catch (Exception e) {
            try {
               inputStream.close();
            }
            catch (IOException ioe) {
               log.error("Can't close input stream to resource " + formatHandleLocation(handle), ioe);
            }
            throw new ResourceManagerException("Can't decrypt resource " + formatHandleLocation(handle), e);
         }
      }
      return new MyInputStream(inputStream);
   }

   /**
    * Each builder starts with the root as its current folder.
    */
   ResourceTreeBuilder getTreeBuilder() {
      return new MyResourceTreeBuilder();
   }

   /**
    * Example: type "file" and location "/x" give "(file) /x".
    */
   private static String formatHandleLocation(ResourceHandle handle) {
      return '(' + handle.getLocationType() + ") " + handle.getLocation();
   }

   /**
    * The ThreadLocal's initialValue creates an empty context on a thread's first access.
    */
   private static ResourceManagerThreadContext getThreadContext() {
      return (ResourceManagerThreadContext)_threadLocal.get();
   }

   private static ResourceConfigurationLoader createConfigurationLoader() {
      return new XmlConfigurationLoaderFactory().createConfigurationLoader();
   }

   private static DecryptionHandler createDecrypter() {
      return (DecryptionHandler)createObjectFromResourceManagerProperties(PROPERTY_DECRYPTION_HANDLER_CLASS);
   }

   /**
    * Reads resource-manager.properties through ResourceManager's class loader and instantiates the
    * class named by the given property with its no-argument constructor. A missing file,
    * unreadable properties, an unknown class or a failed instantiation each becomes an
    * IllegalStateException. The property itself must be present.
    */
   private static Object createObjectFromResourceManagerProperties(String javaClassPropertyName) {
      InputStream propertyStream = ResourceManager.class.getClassLoader().getResourceAsStream(PROPERTY_FILE_NAME);
      if (propertyStream == null) {
         throwIllegalStateException("Can't find " + PROPERTY_FILE_NAME + " on the class path", null);
      }
      Properties props = new Properties();
      try {
         props.load(propertyStream);
      }
      catch (IOException e) {
         throwIllegalStateException("Can't load resource manager properties", e);
      }
      finally {
         try {
            propertyStream.close();
         }
         catch (IOException e) { }
      }
      String className = props.getProperty(javaClassPropertyName);
      Class clazz = null;
      try {
         clazz = Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throwIllegalStateException("Can't locate class '" + className + "'", e);
      }
      Object newInstance = null;
      try {
         newInstance = clazz.newInstance();
      }
      catch (IllegalAccessException e) {
         throwIllegalStateException("Can't access class " + clazz.getName(), e);
      }
      catch (InstantiationException e) {
         throwIllegalStateException("Can't instantiate class " + clazz.getName(), e);
      }
      return newInstance;
   }

   /**
    * Always throws, which callers rely on even though their code continues after the call.
    */
   private static void throwIllegalStateException(String message, Exception cause) {
      IllegalStateException ise = new IllegalStateException(message);
      ise.initCause(cause);
      throw ise;
   }

   private PathResolver _defaultPathResolver;
   private ResourceFolder _rootFolder;
   /**
    * Holds the wrappers returned by openInputStream that are not yet closed; each adds itself on
    * construction and removes itself on a successful close.
    */
   private List _openInputStreams;

   private static final String PROPERTY_FILE_NAME = "resource-manager.properties";
   private static final String PROPERTY_DECRYPTION_HANDLER_CLASS = "decryption-handler.class";

   /**
    * Both are built during class initialization, in this order, so ResourceManager cannot be used
    * at all unless the properties file names a loadable decryption handler class, even when no
    * file is encrypted.
    */
   private static final ResourceConfigurationLoader _loader = createConfigurationLoader();
   private static final DecryptionHandler _decryptionHandler = createDecrypter();
   /**
    * Follows only virtual folders, so configuration can resolve paths without calling any
    * connector.
    */
   private static final PathResolver _virtualFolderPathResolver = new PathResolver(VirtualFolderOnlyElementResolver.INSTANCE);

   private static final ThreadLocal _threadLocal = new ThreadLocal() {
      protected Object initialValue() {
         return new ResourceManagerThreadContext();
      }
   };

   /**
    * Forwards every call to the wrapped stream and keeps the manager's open-stream list in step
    * with its closed state.
    */
   private class MyInputStream extends InputStream {

      public MyInputStream(InputStream delegate) {
         _delegate = delegate;
         _openInputStreams.add(this);
         _isClosed = false;
      }

      public int available() throws IOException {
         return _delegate.available();
      }

      public void close() throws IOException {
         // Repeated closes do nothing; if the delegate's close throws, the flag stays false and
         // the stream stays in the list.
         if (!_isClosed) {
            _delegate.close();
            _openInputStreams.remove(this);
            _isClosed = true;
         }
      }

      public synchronized void reset() throws IOException {
         _delegate.reset();
      }

      public boolean markSupported() {
         return _delegate.markSupported();
      }

      public synchronized void mark(int readlimit) {
         _delegate.mark(readlimit);
      }

      public long skip(long n) throws IOException {
         return _delegate.skip(n);
      }

      public int read() throws IOException {
         return _delegate.read();
      }

      public int read(byte[] b) throws IOException {
         return _delegate.read(b);
      }

      public int read(byte[] b, int off, int len) throws IOException {
         return _delegate.read(b, off, len);
      }

      private InputStream _delegate;
      private boolean _isClosed;
   }

   /**
    * Maps context names to this thread's managers.
    */
   private static class ResourceManagerThreadContext {

      public ResourceManagerThreadContext() {
         _managers = new HashMap();
      }

      public ResourceManager getManager(String contextName) {
         return (ResourceManager)_managers.get(contextName);
      }

      public void putManager(String contextName, ResourceManager manager) {
         _managers.put(contextName, manager);
      }

      public void clear() {
         _managers.clear();
      }

      /**
       * Returns a live view of the map's values, so removing a manager from it removes the
       * matching entry.
       */
      public Collection getManagers() {
         return _managers.values();
      }

      private Map _managers;
   }

   /**
    * Tracks the folder being configured on a stack that starts at the root. Start and finish calls
    * must nest: finish pops whatever is on top and ignores its name, so start "a", start "b",
    * finish, finish gives /a/b and leaves the root current again.
    */
   private class MyResourceTreeBuilder implements ResourceTreeBuilder {

      public MyResourceTreeBuilder() {
         _folderStack = new Stack();
         _folderStack.push(_rootFolder);
      }

      public void startVirtualFolder(String folderName) {
         ResourceFolder parent = (ResourceFolder)_folderStack.peek();
         ResourceFolder folder = new ResourceFolder();
         folder.setName(folderName);
         folder.setManager(ResourceManager.this);
         folder.setIsStatic(true);
         parent.addVirtualFolder(folder);
         _folderStack.push(folder);
      }

      public void finishVirtualFolder(String folderName) {
         _folderStack.pop();
      }

      /**
       * Matches virtual folders by name, ignoring case, starting at the root. An empty path gives
       * the root itself, and an unresolvable path becomes an IllegalStateException.
       */
      public ResourceFolder resolveVirtualFolderPath(String virtualFolderPath) {
         try {
            ResourceNode node = _virtualFolderPathResolver.resolvePath(getRootFolder(), virtualFolderPath);
            if (!node.isFolder()) {
               throw new IllegalArgumentException("Path '" + virtualFolderPath + "' does not point to a virtual folder!");
            }
            return (ResourceFolder)node;
         }
         catch (ResourceManagerException e) {
            IllegalStateException ise = new IllegalStateException("Couldn't resolve virtual folder path '" + virtualFolderPath + "'");
            ise.initCause(e);
            throw ise;
         }
      }

      /**
       * Later listings of the folder ask this connector for the contents at the handle it makes
       * for location; a repeated bind replaces the earlier one.
       */
      public void bindVirtualFolder(ResourceFolder virtualFolder, String location, ResourceConnector connector) {
         virtualFolder.setConnector(connector);
         virtualFolder.setHandle(connector.getResourceHandle(location));
      }

      private Stack _folderStack;
   }

   /**
    * Tries the folder's subfolders before its files and takes the first match, so a subfolder
    * named "Data" wins over a file named "data" when resolving "DATA". Every step makes the
    * manager list through the connector. One filter is reused by resetting its name, so calls on
    * one resolver must not overlap.
    */
   private static class DefaultElementResolver implements PathResolver.ElementResolver {

      public DefaultElementResolver(ResourceManager manager) {
         _manager = manager;
      }

      public ResourceNode resolveNextElement(ResourceFolder folder, String nextElement) throws ResourceConnectorException {
         ResourceNode foundNode = null;
         _filter.setNodeNameToFind(nextElement);
         ResourceFolder[] folders = _manager.listFolders(folder, _filter);
         if (folders.length > 0) {
            foundNode = folders[0];
         }
         else {
            ResourceFile[] files = _manager.listFiles(folder, _filter);
            if (files.length > 0) {
               foundNode = files[0];
            }
         }
         return foundNode;
      }

      private MyNodeNameFilter _filter = new MyNodeNameFilter();
      private ResourceManager _manager;
   }

   /**
    * Stateless and shared: returns the first virtual subfolder whose name equals the element
    * ignoring case, or null.
    */
   private static class VirtualFolderOnlyElementResolver implements PathResolver.ElementResolver {

      public static final PathResolver.ElementResolver INSTANCE = new VirtualFolderOnlyElementResolver();

      public ResourceNode resolveNextElement(ResourceFolder folder, String nextElement) {
         ResourceNode foundNode = null;
         List virtualFolders = folder.getVirtualFolders();
         for (Iterator iter = virtualFolders.iterator(); iter.hasNext();) {
            ResourceFolder candidateFolder = (ResourceFolder)iter.next();
            if (candidateFolder.getName().equalsIgnoreCase(nextElement)) {
               foundNode = candidateFolder;
               break;
            }
         }
         return foundNode;
      }
   }

   /**
    * Accepts nodes whose name equals the target ignoring case; until a name is set, it accepts
    * none.
    */
   private static class MyNodeNameFilter implements ResourceNodeFilter {

      public MyNodeNameFilter() {}

      public void setNodeNameToFind(String nodeNameToFind) {
         _nodeNameToFind = nodeNameToFind;
      }

      public boolean accept(ResourceNode node) {
         return node.getName().equalsIgnoreCase(_nodeNameToFind);
      }

      private String _nodeNameToFind;
   }
}
