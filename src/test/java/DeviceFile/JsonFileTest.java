/*
 * Runs under Robolectric with a plain Application to check that JsonFile.parseFilesJson appends
 * entries to the given list and leaves it alone for text that is not JSON.
 */
package DeviceFile;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonFileTest {
	@Test
	public void parsesDirListingAndDecodesUnicodeNames() {
		List<DeviceFile_2> files = new ArrayList<DeviceFile_2>();
		// Both objects count, even the second with only a name; the first name, in Unicode format,
		// should read as "AB".
		JsonFile.parseFilesJson("[{\"type\":1,\"format\":" + DeviceFile_2.UNIC_FORMAT
				+ ",\"father\":3,\"sclust\":77,\"name\":\"00410042\",\"ext\":\"mp3\"},{\"name\":\"x\"}]", files);
		assertEquals(2, files.size());
		assertEquals("AB", files.get(0).getFileName());
		assertEquals(77, files.get(0).getSclust());
		JsonFile.parseFilesJson("not json", files);
		assertEquals(2, files.size());
	}
}
