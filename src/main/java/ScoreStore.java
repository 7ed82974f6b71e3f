/*
 * Loads the player's records from the record store "scores" once, at construction, and writes them
 * all back on save. Both use one fixed order: five top scores, battles and wins as ints, then
 * entry as a UTF string. Any failure is printed, not thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's records, kept in one record of a MIDP record store: the five top scores, best
 * first, the battles, the wins and the player's entry.
 */
final class ScoreStore
{
    int[] topScores = new int[5];
    int battles;
    int wins;
    String entry = "";

    ScoreStore()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if(store.getNumRecords() > 0)
            {
                // Record ID 1 is the first ID MIDP assigns, the one save adds to an empty store.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for(int i = 0; i < topScores.length; i++)
                {
                    topScores[i] = in.readInt();
                }
                battles = in.readInt();
                wins = in.readInt();
                entry = in.readUTF();
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for(int i = 0; i < topScores.length; i++)
            {
                out.writeInt(topScores[i]);
            }
            out.writeInt(battles);
            out.writeInt(wins);
            out.writeUTF(entry);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("scores", true);
            // An empty store gets its first record; later saves overwrite record 1.
            if(store.getNumRecords() == 0)
            {
                store.addRecord(record, 0, record.length);
            } else
            {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
