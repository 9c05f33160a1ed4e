/*
 * Finds files with identical content under a start directory. scan installs a filter built from
 * ScanSettings, and collectFiles then walks the tree and buckets the accepted files by byte
 * length. findDuplicates hashes only files in buckets that hold two or more and groups equal SHA-1
 * digests. The result maps group numbers, starting at 1, to lists whose first item is the earliest
 * file with that digest. The maps and counters are fields, so they keep their contents across
 * calls to scan.
 */
package app.dedup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DuplicateFileFinder {
	/**
	 * Filled by findDuplicates and returned by scan.
	 */
	private Map<Integer, List<FileItem>> duplicateGroups = new HashMap<Integer, List<FileItem>>();
	/**
	 * Compared by exact string equality against each listed child's getPath.
	 */
	private List<String> excludedPaths = new ArrayList<String>();

	private boolean cancelled;
	private FilenameFilter fileFilter;

	/**
	 * Extensions a file may have when not every type is included; filled by applySettings.
	 */
	private Set<String> extensions = new HashSet<String>();
	private Set<String> excludedExtensions = new HashSet<String>();
	
	private int groupCount = 0;
	private int pendingCount = 0;
	/**
	 * A TreeMap, so buckets are visited in ascending size order.
	 */
	private Map<Long, List<FileItem>> filesBySize = new TreeMap<Long, List<FileItem>>();
	private ScanSettings settings = new ScanSettings(true);
	private int fileCount = 0;
	
	public DuplicateFileFinder(ScanSettings settings) {
		
		this.settings = settings;
		
		applySettings();
		
	}
	
	/**
	 * Splits a comma list without trimming, so each piece is added exactly as written.
	 */
	private void addExtensions(String exts) {
		for (String e : exts.split(",")) {
			extensions.add(e);
		}
	}
	
	/**
	 * Directories pass unless hidden while hidden files are excluded. Files go through acceptFile.
	 */
	private boolean shouldScan(File file) {
		return file.isDirectory() ? settings.isIncludeHidden() || !FileUtils.isHidden(file) : acceptFile(file);
	}
	
	/**
	 * Each flag adds a fixed extension list.
	 */
	private void applySettings() {
		
		if (settings.isIncludeAudio())
			addExtensions("mp3,audio,wmv,wma,ogg,wav");
			
		if (settings.isIncludeDocs())
			addExtensions("txt,doc,rtf,pdf,xml,csv,xls,sub,srt,xlx");
			
		if (settings.isIncludeImages())
			addExtensions("jpg,jpeg,png,bmp,gif");
			
		if (settings.isIncludeVideo())
			addExtensions("mp4,avi,3gp,mpeg");
			
		if (settings.isIncludeArchives())
			addExtensions("war,ear,rar,zip,jar");
			
		// Unless the backup directory is included, its path is skipped during the walk.
		if (!settings.isIncludeBackupDir())
			excludedPaths.add(settings.getBackupDir());
		
		for (String e : settings.getExtensions())
			extensions.add(e);
		
		for (String p : settings.getExcludedExtensions()) 
			excludedExtensions.add(p);
		
	}
	
	/**
	 * Children pass through the filter before recursion, but the start path itself is not
	 * filtered, so a plain file given as startPath is always bucketed.
	 */
	private void collectFiles(String startPath) {
		
		File startFile = new File(startPath);
		
		if (startFile.isDirectory()) {
		
			File[] files = new File(startPath).listFiles(fileFilter);
			
			if (files != null) {
			
				for (File file : files) {
					
					if (!excludedPaths.contains(file.getPath())) {
						
						collectFiles(file.getPath());
						
					}
					
				}
				
			}
		
		} else {
			
			fileCount++;
			
			// Files are bucketed by length, since only files of equal length can hold equal
			// content.
			if (filesBySize.containsKey(startFile.length())) {
				
				filesBySize.get(startFile.length()).add(new FileItem(startFile.getName(), startPath, startFile.length(), null));
				
			} else {
				
				filesBySize.put(startFile.length(), new ArrayList<FileItem>());
				filesBySize.get(startFile.length()).add(new FileItem(startFile.getName(), startPath, startFile.length(), null));
				
			}
			
		}
		
	}
	
	/**
	 * Checks run in order, and the first rejection wins. Zero-length files are dropped unless
	 * isIncludeZeroSize is set.
	 */
	private boolean acceptFile(File f) {
		
		if (!settings.isIncludeZeroSize() && (f.length() == 0)) {
			
			return false;
			
		} else if (!settings.isIncludeHidden() && FileUtils.isHidden(f)) {
		
			return false;

		} else if (!settings.getExcludedExtensions().isEmpty() && (settings.getExcludedExtensions().contains(FileUtils.getExtension(f)))) {
		
			return false;
			
		} else if (settings.isLimitSize()) {
			
			// a bound of 0 means no upper limit
			long minSize = settings.getMinSize();
			// Example: min 100 and max 0 accept files of 100 bytes or more with no ceiling.
			long maxSize = settings.getMaxSize() == 0 ? Long.MAX_VALUE : settings.getMaxSize();
			
			if (f.length() >= minSize && f.length() <= maxSize) {
				
				String ext = FileUtils.getExtension(f);
				
				// Including all types accepts any extension.
				if (settings.isIncludeAll()) {
					
					return true;
					
				} else {
				
					return !excludedExtensions.contains(ext) && (extensions.contains(ext));
					
				}
				
			}
		
			return false;
			
		}
		 
		
		
		String ext = FileUtils.getExtension(f);
		
		if (settings.isIncludeAll()) {
			
			return true;
			
		} else {
		
			return !excludedExtensions.contains(ext) && (extensions.contains(ext));
			
		}
		
	}

	private void findDuplicates() throws IOException, NoSuchAlgorithmException {
		
		Map<DigestKey, FileItem> dupeMap = new HashMap<DigestKey, FileItem>();

		for (Long size : filesBySize.keySet()) {
			
			List<FileItem> files = filesBySize.get(size);
			
			// A size held by a single file cannot contain a duplicate, so that file is never read.
			if (files.size() > 1) {
				
				for (FileItem file : files) {
					
					if (!this.isCancelled()) {
						
						// The digest is cached on the item, so each file is hashed at
						// most once.
						byte[] digest = file.getDigest();
		
						if (digest == null) {
						
							digest = computeDigest(new File(file.getPath()));
							file.setDigest(digest);
							
						}
						
						DigestKey digestKey = new DigestKey(digest);
						
						// The first file with a digest is stored; a later match gives that file's
						// group a number on demand.
						if (dupeMap.get(digestKey) != null) {
							
							if (dupeMap.get(digestKey).getGroupNumber() == 0) {
							
								groupCount++;
								dupeMap.get(digestKey).setGroupNumber(groupCount);
								
							}
							
							file.setGroupNumber(dupeMap.get(digestKey).getGroupNumber());
							
							// The only group without a list is one numbered just now, whose number
							// equals groupCount, so this creates the list and adds the stored
							// first file exactly once.
							if (duplicateGroups.get(groupCount) == null) {
							
								duplicateGroups.put(file.getGroupNumber(), new ArrayList<FileItem>());
								duplicateGroups.get(file.getGroupNumber()).add(dupeMap.get(digestKey));
								
							}
									
							duplicateGroups.get(file.getGroupNumber()).add(file);
							
						} else {
							
							dupeMap.put(digestKey, file);
							
						}
						
					} else {
						
						// Cancelling returns at once, and scan then returns the groups built so
						// far.
						return;
						
					}
					
				}
				
			}
			
		}
		
	}

	private byte[] computeDigest(File file) throws IOException,
			NoSuchAlgorithmException {
		InputStream is = null;

		try {
			is = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("SHA1");

			// Reads 1024-byte chunks until end of stream, feeding the digest only the bytes
			// actually read.
			byte[] buffer = new byte[1024];
			int n = 0;

			do {
				n = is.read(buffer);

				if (n > 0) {
					digest.update(buffer, 0, n);
				}

			} while (n != -1);

			return digest.digest();

		} finally {

			if (is != null) {
				is.close();
			}

		}
	}

	/**
	 * Wraps a digest so HashMap compares array contents; plain byte arrays compare by identity.
	 */
	class DigestKey {
		byte[] digest;

		public DigestKey(byte[] digest) {
			this.digest = digest;
		}

		@Override
		public boolean equals(Object o) {
			return MessageDigest.isEqual(this.digest, ((DigestKey) o).digest);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(digest);
		}
	}

	public Map<Integer, List<FileItem>> scan(final String startPath,
			List<String> excludePaths) throws IOException,
			NoSuchAlgorithmException {
		
		if (excludePaths != null) {
			excludedPaths.addAll(excludePaths);
		}

		// The filter must exist before collectFiles runs, since listFiles uses it at every level.
		fileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String fileName) {
				File file = new File(dir, fileName);
				return shouldScan(file);
							
			}

		};
		
		this.collectFiles(startPath);
		
		findDuplicates();

		return duplicateGroups;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
