package com.g1.component.consolidation.collection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The records of one group, in the order they were added. The first inMemoryLimit records stay in
 * memory; the rest are written to temporary files of recordsInFileLimit records each (records must
 * be Serializable) and read back through a cache of at most recordsInMemoryCache records.
 */
public class ConsolidationGroupCollection {
   private static final Log log = LogFactory.getLog(ConsolidationGroupCollection.class);

   private final int recordsInFileLimit;
   private final int inMemoryLimit;
   private final int recordsInMemoryCache;

   private final List<Object> inMemory = new ArrayList<Object>();
   /** The records past inMemoryLimit that do not fill a file yet. */
   private final List<Object> pending = new ArrayList<Object>();
   private final List<File> files = new ArrayList<File>();
   /** Records read back from one file, the first of them at index cacheStart. */
   private final List<Object> cache = new ArrayList<Object>();
   private int cacheStart = -1;
   private int size = 0;

   public ConsolidationGroupCollection(int recordsInFileLimit, int inMemoryLimit, int recordsInMemoryCache) {
      this.recordsInFileLimit = Math.max(1, recordsInFileLimit);
      this.inMemoryLimit = Math.max(0, inMemoryLimit);
      this.recordsInMemoryCache = Math.max(1, recordsInMemoryCache);
   }

   public void add(Object record) {
      if (size < inMemoryLimit) {
         inMemory.add(record);
      }
      else {
         pending.add(record);
         if (pending.size() == recordsInFileLimit) {
            files.add(write(pending));
            pending.clear();
         }
      }
      size++;
   }

   public Object get(int index) {
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
      }
      if (index < inMemoryLimit) {
         return inMemory.get(index);
      }
      int fileIndex = (index - inMemoryLimit) / recordsInFileLimit;
      if (fileIndex == files.size()) {
         return pending.get((index - inMemoryLimit) % recordsInFileLimit);
      }
      if (cacheStart < 0 || index < cacheStart || index >= cacheStart + cache.size()) {
         load(fileIndex, index);
      }
      return cache.get(index - cacheStart);
   }

   public int size() {
      return size;
   }

   public boolean isEmpty() {
      return size == 0;
   }

   /**
    * Empties the collection and deletes its temporary files.
    */
   public void reset() {
      for (File file : files) {
         if (!file.delete()) {
            log.warn("Cannot delete " + file);
         }
      }
      files.clear();
      inMemory.clear();
      pending.clear();
      cache.clear();
      cacheStart = -1;
      size = 0;
   }

   /**
    * A read-only view of the records, valid until the next reset.
    */
   public List getList() {
      return new AbstractList<Object>() {
         public Object get(int index) {
            return ConsolidationGroupCollection.this.get(index);
         }

         public int size() {
            return size;
         }
      };
   }

   private File write(List<Object> records) {
      try {
         File file = File.createTempFile("consolidation-group", ".ser");
         log.debug("Group past " + inMemoryLimit + " records, writing " + records.size() + " to " + file);
         try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            for (Object record : records) {
               out.writeObject(record);
               // forget the written objects, so that reading back keeps only the cached ones
               out.reset();
            }
         }
         return file;
      }
      catch (IOException e) {
         throw new UncheckedIOException("Cannot write the group's records to a temporary file", e);
      }
   }

   /**
    * Fills the cache from the file at fileIndex with the records from index on.
    */
   private void load(int fileIndex, int index) {
      cache.clear();
      cacheStart = index;
      int skip = (index - inMemoryLimit) % recordsInFileLimit;
      try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(files.get(fileIndex))))) {
         for (int i = 0; i < recordsInFileLimit && cache.size() < recordsInMemoryCache; i++) {
            Object record = in.readObject();
            if (i >= skip) {
               cache.add(record);
            }
         }
      }
      catch (IOException e) {
         throw new UncheckedIOException("Cannot read the group's records from " + files.get(fileIndex), e);
      }
      catch (ClassNotFoundException e) {
         throw new IllegalStateException(e);
      }
   }
}
