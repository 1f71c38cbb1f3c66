/*
 * Converts between nodes and slash-separated paths. The static method builds a node's absolute
 * path by walking parents up to the manager's root. An instance resolves a path relative to a
 * folder by splitting it into elements and asking its ElementResolver for each child in turn, so
 * the resolver decides how children are found and matched.
 */
package com.g1.cdq.common.resourcemanager;

import java.util.Stack;

class PathResolver {

   /**
    * The node's parent chain must reach its manager's root. Example: b under a under ROOT pushes b
    * then a, and popping yields "/a/b".
    */
   public static String generateResourcePath(ResourceNode node) {
      ResourceFolder rootFolder = node.getManager().getRootFolder();
      if (node == rootFolder) {
         return String.valueOf(PATH_SEPARATOR);
      }
      Stack stack = new Stack();
      ResourceNode temp = node;
      while (temp != rootFolder) {
         stack.push(temp);
         temp = temp.getParent();
      }
      StringBuffer sb = new StringBuffer();
      while (!stack.isEmpty()) {
         ResourceNode n = (ResourceNode)stack.pop();
         sb.append(PATH_SEPARATOR);
         sb.append(n.getName());
      }
      return sb.toString();
   }

   /**
    * Looks up one named child of a folder, returning null when none matches.
    */
   public static interface ElementResolver {

      public ResourceNode resolveNextElement(ResourceFolder folder, String nextElement) throws ResourceConnectorException;
   }

   public PathResolver(ElementResolver elementResolver) {
      _elementResolver = elementResolver;
   }

   /**
    * Leading slashes are stripped, so "/a" is still resolved from referenceFolder. A path with no
    * elements, such as "/", returns referenceFolder, and "a//b" fails on its blank middle element.
    * Every element but the last must resolve to a folder, while the last may be a file or a
    * folder.
    */
   public ResourceNode resolvePath(ResourceFolder referenceFolder, String relativePath) throws ResourceManagerException {
      relativePath = relativePath.trim();
      if (relativePath.length() == 0) {
         return referenceFolder;
      }
      String[] pathElements = getPathElements(relativePath);
      ResourceFolder currentFolder = referenceFolder;
      int k = 0;
      while (k < pathElements.length) {
         boolean isLast = k == pathElements.length - 1;
         String currentElement = pathElements[k].trim();
         if (currentElement.length() == 0) {
            throw new IllegalArgumentException("Resource path '" + relativePath + "' is not well-formed (path elements cannot be blank)");
         }
         ResourceNode node = _elementResolver.resolveNextElement(currentFolder, currentElement);
         if (node == null) {
            throw new UnresolvableResourcePathException("No node named '" + currentElement + "' exists as a child of folder '" + currentFolder + "'");
         }
         if (isLast) {
            return node;
         }
         if (!node.isFolder()) {
            throw new UnresolvableResourcePathException("Node '" + currentElement + "' exists, but is not a child folder of '" + currentFolder.getPath() + "'");
         }
         currentFolder = (ResourceFolder)node;
         k++;
      }
      // Reached only when the path split into no elements.
      return currentFolder;
   }

   private static String[] getPathElements(String path) {
      // make sure that all leading or trailing PATH_SEPARATOR characters in path
      // are trimmed, but without interfering with the rest of path.
      int start;
      int end;

      char[] ch = path.toCharArray();

      int i = 0;

      // leading separators are scanned from the start,
      // trailing separators from the end back down to the first other character
      while (i < ch.length) {
         if (ch[i] == PATH_SEPARATOR) {
            i++;
         }
         else {
            break;
         }
      }
      start = i;

      i = ch.length - 1;
      while (i >= start) {
         if (ch[i] == PATH_SEPARATOR) {
            i--;
         }
         else {
            break;
         }
      }
      end = i;

      // Example: "//a/b/" gives start 2 and end 4, so the text becomes "a/b"; "///" leaves end
      // below start and the text empty.
      if (start > end) {
         path = "";
      }
      else {
         // only create a new string if we absolutely must
         path = new String(ch, start, (end-start) + 1);
      }

      // A leftover of only spaces, as in "/ /", also gives no elements.
      if (path.trim().length() == 0) {
         return new String[] {};
      }
      else {
         return path.split("\\" + PATH_SEPARATOR);
      }
   }

   private ElementResolver _elementResolver;

   private static final char PATH_SEPARATOR = '/';
}
