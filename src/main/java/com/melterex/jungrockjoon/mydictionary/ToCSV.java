/*
 * Exports every word book and its cards to a CSV file on external storage, and imports books and
 * cards from a CSV file the user picks. Both buttons first check storage permission; when it is
 * missing they request it, and onRequestPermissionsResult reruns the same action once it is
 * granted. Export writes a byte order mark and a header row, then one BOOK row per book, each
 * followed by one WORD row per card. Import reads the file as ISO-8859-1 and repairs each cell
 * through encodingString. It then creates a new book for each BOOK row and attaches the WORD rows
 * that follow to that book.
 */
package com.melterex.jungrockjoon.mydictionary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ToCSV extends AppCompatActivity {
    final int GET_CONTENT_REQUEST_CODE = 1;
    /**
     * The two permission codes tell onRequestPermissionsResult whether to rerun the export or the
     * import.
     */
    final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 2;
    final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3;
    /**
     * Matches the chooser started in readText, so onActivityResult handles only that result.
     */
    final int GET_CSV_REQUEST_CODE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tocsv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.to_csv_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeText();
            }
        });
        findViewById(R.id.from_csv_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readText();
            }
        });
        findViewById(R.id.csv_howto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the how-to page in whatever app handles web links.
                intent.setData(Uri.parse("https://blog.example/entry/%EB%82%B4-%EB%8B%A8%EC%96%B4%EC%9E%A5-csv-%EC%82%AC%EC%9A%A9%EB%B2%95"));
                startActivity(intent);
            }
        });
    }

    /**
     * Saves to the root of external storage under a name stamped to the minute. For example, an
     * export at 14:05 ends in -14-05.csv, and a second export in the same minute reuses that name
     * and overwrites the file. An IOException from SaveCSV shows the error toast instead of the
     * success message.
     */
    public void writeText() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
        } else {
            try {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Date simpleDate = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
                String fileName = "WordBook_" + formatter.format(simpleDate) + ".csv";
                File file = new File(sdcardPath + "/" + fileName);
                //파일이 있는지 체크한다.  없으면 생성
                if (!file.exists()) {
                    file.createNewFile();
                }
                SaveCSV(file);
                Toast.makeText(getBaseContext(), sdcardPath + "/" + fileName + " 에 저장하였습니다.", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Checks the write permission but requests it under the read request code, so a grant reruns
     * readText. The picker then accepts any file type and leaves the .csv check to
     * onActivityResult.
     */
    public void readText() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Select csv file"), GET_CSV_REQUEST_CODE);
        }
    }

    /**
     * The column layout written here is what onActivityResult reads back: 0 is the row type, 1 the
     * book name, 2 the word, 3 the description and 4 the star value.
     */
    public void SaveCSV(File file) throws IOException {
        //byte order mark 생성
        try (FileOutputStream osfile = new FileOutputStream(file)) {
            // These three bytes are the UTF-8 byte order mark. They are written raw, before the
            // CSV writer wraps the stream, so they come ahead of all CSV text.
            int BOM = 0xef;
            osfile.write(BOM);
            BOM = 0xbb;
            osfile.write(BOM);
            BOM = 0xbf;
            osfile.write(BOM);

            CSVWriter writeFile = new CSVWriter(new OutputStreamWriter(osfile));

            DB db = new DB(getBaseContext());
            List<HashMap<String, String>> booklist = db.bookGetAll();

            // One array is reused for every row, so each row sets all five cells and clears the
            // values left by the previous row.
            String[] row = {"TYPE", "book_name", "word", "description", "star( 0 : off, 1 : on )"};
            writeFile.writeNext(row);
            for (HashMap<String, String> book : booklist) {
                row[0] = "BOOK";
                row[1] = book.get("title");
                row[2] = "";
                row[3] = "";
                row[4] = "";
                writeFile.writeNext(row);
                // The book's num value is parsed back to an int to fetch only that book's cards.
                for (HashMap<String, String> wordCard : db.wordGetAll(false, Integer.valueOf(book.get("num")))) {
                    row[0] = "WORD";
                    row[1] = "";
                    row[2] = wordCard.get("word");
                    row[3] = wordCard.get("desc");
                    row[4] = wordCard.get("star");
                    writeFile.writeNext(row);
                }
            }
            // Closing the CSVWriter flushes its buffered text into the file before the try block
            // closes the stream.
            writeFile.close();

        } catch (IOException e) {
            // Passed on so that writeText shows the error instead of the saved message.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_CSV_REQUEST_CODE) {
            // A missing result, such as a cancelled chooser, or a URI whose text lacks ".csv" is
            // rejected with a prompt to pick a CSV file.
            if (data == null || data.getData() == null || (!data.getData().toString().contains(".csv"))) {
                Toast.makeText(getBaseContext(), "csv파일을 선택해주세요.", Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = data.getData();
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    if (is != null) {
                        //CSV file open
                        InputStreamReader csvStreamReader = new InputStreamReader(is, "8859_1");
                        CSVReader csvReader = new CSVReader(csvStreamReader);
                        String[] buffer;
                        // bookNum stays -1 until the first BOOK row, so the header row and any
                        // WORD rows before a BOOK row are skipped.
                        int bookNum = -1;
                        DB db = new DB(getBaseContext());
                        while ((buffer = csvReader.readNext()) != null) {
                            for (int i = 0; i < buffer.length; i++) {
                                buffer[i] = encodingString(buffer[i]);
                            }
                            if (buffer[0].contains("BOOK")) {
                                String book_name = buffer[1];
                                // Candidate numbers start at 10000 and rise until find_booknum
                                // returns -1 for this name. That number goes to bookInsert and is
                                // then looked up again to get the book number used for the
                                // following WORD rows.
                                int num = 10000;
                                while (db.find_booknum(book_name, num) != -1)
                                    num++;

                                db.bookInsert(book_name, num);
                                bookNum = db.find_booknum(book_name, num);
                            } else if (buffer[0].contains("WORD") && bookNum != -1) {
                                // Star is 0 when the fifth cell contains "0" and 1 otherwise. "0"
                                // gives 1, then 1 ^ 1 = 0; "1" or an empty cell gives 0, then 0 ^
                                // 1 = 1.
                                int star = buffer[4].contains("0") ? 1 : 0;
                                star = 1 ^ star;
                                db.wordInsert(buffer[2], buffer[3], bookNum, star);
                            }
                        }
                        Toast.makeText(getBaseContext(), "csv파일 로드가 완료되었습니다.", Toast.LENGTH_LONG).show();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "읽기 실패.", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // On a grant the same action runs again, so the button press is not lost; on a denial
            // only a reminder toast shows.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "파일 쓰기 권한을 획득했습니다.", Toast.LENGTH_LONG).show();
                writeText();
            } else {
                Toast.makeText(getApplicationContext(), "파일 쓰기 권한을 설정해주세요.", Toast.LENGTH_LONG).show();
            }

        }
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "파일 읽기 권한을 획득했습니다.", Toast.LENGTH_LONG).show();
                readText();
            } else {
                Toast.makeText(getApplicationContext(), "파일 읽기 권한을 설정해주세요.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null for null, and "" if a needed charset is unsupported. A fresh UTF-8 decoder
     * reports malformed bytes as CharacterCodingException, so text that is not valid UTF-8 falls
     * back to EUC-KR. A file written by SaveCSV decodes on the UTF-8 path.
     */
    public String encodingString(String str) {
        if (str == null)
            return null;
        try {
            byte[] bytes = str.getBytes("8859_1");

            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            try {
                return decoder.decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException ce) {
                return new String(bytes, "EUC-KR");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "지원하지 않는 인코딩 입니다. csv 파일을 UTF-8 로 저장해주세요.", Toast.LENGTH_SHORT).show();
        }
        return "";
    }

}
