package com.jalbetia.ulife.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 后端替身的区域表：与 app 的 assets/area.txt 同一份数据（region_id、parent_id、region_name、region_type、agency_id）。
 */
public class Areas {

	private static Map<String, String> names;

	/** 区域 id 对应的名称，未知时为空串。 */
	public static synchronized String name(String id) {
		if (names == null) {
			names = new LinkedHashMap<>();
			try {
				for (String line : Files.readAllLines(Paths.get("src/main/assets/area.txt"), StandardCharsets.UTF_8)) {
					String[] f = line.split("\t");
					if (f.length >= 3) {
						names.put(f[0], f[2]);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		String n = names.get(id);
		return n == null ? "" : n;
	}
}
