/*
 * Finds a native library stored on the class path under nativelib/<os>/<arch>/ and loads it.
 * getNativeResourceFile builds that path and asks ClassUtilities for the class-path entry holding
 * it. If the entry is a jar, the library is copied out next to the jar and marked for deletion at
 * exit; otherwise it is resolved inside the directory. initializeNativeAPI picks the extension,
 * uses the given class's package as prefix, loads the file with System.load, and turns a lookup
 * failure into UnsatisfiedLinkError.
 */
package com.obteria.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class NativeAPIUtils {
	
	public static class InvalidResourceNameException extends Exception {

		private static final long serialVersionUID = 3257291309726314551L;
		public InvalidResourceNameException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}
	
	public static File getNativeResourceFile(String nativeResourceName) throws InvalidResourceNameException {
		return getNativeResourceFile("", nativeResourceName);
	}
	
	public static File getNativeResourceFile(String prefix, String nativeResourceName) throws InvalidResourceNameException {
		// Any name starting with "win" in any case becomes "win32"; other names, such as "Linux",
		// keep their own spelling.
		String osName = System.getProperty("os.name", "win32");
		if (osName.substring(0,3).toLowerCase().equals("win"))
			osName = "win32";
		
		String osArch = System.getProperty("os.arch", "x86");
		
		if (!prefix.equals(""))
			prefix += "/";
		
		// Example: prefix "com/x", name "a.dll", os "win32", arch "amd64" gives
		// "com/x/nativelib/win32/amd64/a.dll".
		String fullNativeResourceName = prefix+"nativelib/" +osName+"/" +osArch+"/"+ nativeResourceName;
		
		try
		{
			URL classLocation = ClassUtilities.getClassPathComponentURL(fullNativeResourceName, null);
			// Works only for a URL convertible to a file URI; any other form throws and is wrapped
			// below.
			File classRoot = new File(new URI(classLocation.toExternalForm()));
			File libPath = null;
			if (classLocation.getFile().toLowerCase().endsWith(".jar"))
			{
				// Extract the library from the jar next to it so it can be loaded
				libPath = new File(classRoot.getParentFile()+"/"+ fullNativeResourceName);
				libPath.getParentFile().mkdirs();
				
				JarFile jf = new JarFile(classRoot);
				ZipEntry ze = jf.getEntry(fullNativeResourceName);
				InputStream zis = jf.getInputStream(ze);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(libPath));
				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = zis.read(buf)) != -1)
				{
					os.write(buf,0,i);
				}		
				
				jf.close();
				os.close();
				
				libPath.deleteOnExit();
			}
			else
			{
				libPath = new File(classRoot, fullNativeResourceName);
			}
			
			return libPath.getCanonicalFile();
		}
		catch(Throwable e)
		{
		throw new InvalidResourceNameException("Unable to get native resource: "+fullNativeResourceName, e);
		}
		
		
		
	}
	
	public static void initializeNativeAPI(Class javaLibraryClass, String libraryName) 
	{
		
		String ext = "dll";
		String osName = System.getProperty("os.name", "win32");
		if (osName.substring(0,3).toLowerCase().equals("win"))
			ext = "dll";	
		else
			ext = "so";
		
		String nativeResourceName = libraryName +"."+ext;
		try
		{
			// Package dots become slashes, e.g. com.obteria.util gives the prefix
			// com/obteria/util.
			File libPath = getNativeResourceFile(javaLibraryClass.getPackage().getName().replace('.','/'), nativeResourceName);
			System.load(libPath.getAbsolutePath());
		}
		catch (InvalidResourceNameException e)
		{
			throw new UnsatisfiedLinkError("Unable to obtain library '" + nativeResourceName+ "'");
		}
	}
}
