/*
 * RecyclerView adapter that shows each File by name in a file_list_item row and passes a tapped
 * file to OnFileClickListener. The adapter keeps the caller's list itself, so the row count and
 * contents follow that list. The listener is a static field, so creating any adapter replaces it
 * for every instance.
 */
package app.recording.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    public static OnFileClickListener listener;
    public ArrayList<File> files;

    public interface OnFileClickListener {
        void onFileClick(File file);
    }

    public FileListAdapter(Context context, OnFileClickListener itemClickListener, ArrayList<File> filesList) {
        listener = itemClickListener;
        files = filesList;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        holder.fileNameView.setText(files.get(position).getName());
        holder.fileNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind, so after rows move
                // the file now in that row is passed.
                int position = holder.getAdapterPosition();
                listener.onFileClick(files.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameView;
        public LinearLayout itemContainer;

        public FileViewHolder(View itemView) {
            super(itemView);
            // The row's views are looked up once per holder and reused across binds.
            fileNameView = itemView.findViewById(R.id.file_name_text);
            itemContainer = itemView.findViewById(R.id.file_item_container);
        }
    }
}
