import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

/**
 * Build step: Maven puts no AAR on a class path. For each AAR in a folder this unzips its
 * classes.jar and libs/*.jar into a classes folder, and writes and compiles an R class for the
 * AAR's package from its R.txt, each resource given a made-up id that is unique in the build.
 * Usage: java UnpackAars.java AAR_FOLDER CLASSES_FOLDER
 */
public class UnpackAars
{
	/**
	 * Takes the value of the first package attribute in the manifest text; the XML is not parsed.
	 */
	private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
	/**
	 * Maps a type name to the index put in bits 16 to 23 of its ids, numbered 1, 2, ... in the
	 * order types are first met across all AARs.
	 */
	private static final Map<String, Integer> TypeIndex = new LinkedHashMap<>();
	/**
	 * Maps a type name to how many distinct names of that type have been given ids so far; the
	 * count fills the low 16 bits.
	 */
	private static final Map<String, Integer> TypeCount = new LinkedHashMap<>();
	/**
	 * Maps "type/name" to its id, so a name that several AARs declare gets one id.
	 */
	private static final Map<String, Integer> Ids = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException
	{
		Path aarFolder = Paths.get(args[0]);
		Path classes = Paths.get(args[1]);
		// R sources go beside the classes folder: a classes folder out/classes gives
		// out/classes-aar-r.
		Path sources = classes.resolveSibling(classes.getFileName() + "-aar-r");
		List<String> rFiles = new ArrayList<>();
		if (!Files.isDirectory(aarFolder))
		{
			// A missing AAR folder means nothing to do, and no error.
			return;
		}
		try (var aars = Files.list(aarFolder))
		{
			// Sorting fixes the order ids are handed out in, since Files.list promises no order.
			for (Path aar : (Iterable<Path>) aars.sorted()::iterator)
			{
				String packageName = null;
				String rText = null;
				try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar)))
				{
					for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
					{
						String name = entry.getName();
						if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar")))
						{
							// A nested jar can't be read in place from the outer stream, so its
							// bytes are buffered and opened as a zip of their own.
							unzipClasses(new ByteArrayInputStream(zip.readAllBytes()), classes);
						}
						else if (name.equals("AndroidManifest.xml"))
						{
							Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
							// A manifest without a package attribute leaves the AAR with no R
							// class, though its jars are still unpacked.
							packageName = m.find() ? m.group(1) : null;
						}
						else if (name.equals("R.txt"))
						{
							rText = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
						}
					}
				}
				if (packageName != null)
				{
					Path source = sources.resolve(packageName.replace('.', '/')).resolve("R.java");
					Files.createDirectories(source.getParent());
					// An AAR with a package but no R.txt still gets an R class, one with no nested
					// classes.
					Files.writeString(source, rClass(packageName, rText == null ? "" : rText));
					rFiles.add(source.toString());
				}
			}
		}
		if (!rFiles.isEmpty())
		{
			List<String> javacArgs = new ArrayList<>(List.of("-nowarn", "-d", classes.toString()));
			javacArgs.addAll(rFiles);
			// run returns 0 on success; javac's messages go to the standard streams because null
			// streams are passed.
			if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javacArgs.toArray(new String[0])) != 0)
			{
				throw new IOException("compiling the AARs' R classes failed");
			}
		}
	}

	private static void unzipClasses(InputStream jar, Path classes) throws IOException
	{
		try (ZipInputStream zip = new ZipInputStream(jar))
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
			{
				// Directories are made by createDirectories below; META-INF entries and
				// module-info are left out of the merged class tree.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || entry.getName().equals("module-info.class"))
				{
					continue;
				}
				Path target = classes.resolve(entry.getName()).normalize();
				Files.createDirectories(target.getParent());
				// Files.write with no options creates or truncates, so a class present in two jars
				// ends up as the copy written last.
				Files.write(target, zip.readAllBytes());
			}
		}
	}

	/**
	 * R.txt lines read "int TYPE NAME VALUE" or "int[] styleable NAME { ... }"; styleable indices
	 * keep their values, every other id gets 0x7eTTNNNN, the same for the same type and name.
	 */
	private static String rClass(String packageName, String rText)
	{
		Map<String, StringBuilder> types = new LinkedHashMap<>();
		for (String line : rText.split("\n"))
		{
			String[] parts = line.trim().split(" ", 4);
			// Blank or short lines, such as a trailing empty line, are skipped.
			if (parts.length < 4)
			{
				continue;
			}
			String type = parts[1];
			String name = parts[2];
			String value = parts[3];
			// Styleable entries, both the int[] arrays and the int indices, keep the value R.txt
			// gives them.
			if (!parts[0].equals("int[]") && !type.equals("styleable"))
			{
				int typeIndex = TypeIndex.computeIfAbsent(type, t -> TypeIndex.size() + 1);
				// merge returns the count after adding, so the first name of a type gets 1. E.g.
				// lines for attr a, id b and attr c in the first AAR give attr index 1 and id
				// index 2, so a is 0x7e010001, b 0x7e020001 and c 0x7e010002; attr a in a later
				// AAR reuses 0x7e010001.
				int id = Ids.computeIfAbsent(type + "/" + name, k -> 0x7e000000 | (typeIndex << 16) | TypeCount.merge(type, 1, Integer::sum));
				value = "0x" + Integer.toHexString(id);
			}
			types.computeIfAbsent(type, t -> new StringBuilder())
				.append("        public static ").append(parts[0]).append(' ').append(name).append(" = ").append(value).append(";\n");
		}
		StringBuilder out = new StringBuilder("package " + packageName + ";\n\npublic final class R\n{\n");
		// One nested class per type, in the order types first appear in this R.txt.
		types.forEach((type, fields) -> out.append("    public static final class ").append(type).append("\n    {\n").append(fields).append("    }\n"));
		return out.append("}\n").toString();
	}
}
