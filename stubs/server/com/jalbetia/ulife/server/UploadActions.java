package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后端替身：上传图片。uploadImg（multipart：Uid + 字段 File 或 File<i> 的文件）保存每个文件，
 * 回复 {"ImgList":[{"Path":"/Uploads/<n>.<ext>"}...]}。
 */
public class UploadActions {

	public static void install(StandInServer server) {
		server.on("uploadImg", r -> {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				if (!f.getKey().startsWith("File")) {
					continue;
				}
				String name = r.fileNames.get(f.getKey());
				int dot = name == null ? -1 : name.lastIndexOf('.');
				String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "jpg";
				Map<String, String> img = new LinkedHashMap<>();
				img.put("Path", server.saveUpload(f.getValue(), ext));
				list.add(img);
			}
			if (list.isEmpty()) {
				throw new Reply(1, "没有上传文件");
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("ImgList", list);
			return data;
		});
	}
}
