package com.dornetec.whatsupgold.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornetec.whatsupgold.R;
import com.dornetec.whatsupgold.domain.Device;

import java.util.ArrayList;

/**
 * Data adapter for device list output.
 *
 * This data adapter have all objects for device list.
 * It will create an interface to the every device list row
 * giving posibility to click on them.
 *
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder>
{
    Context context;
    /**
     * May be null. getItemCount then reports 0, so onBindViewHolder is never reached.
     */
    ArrayList<Device> items;
    private ClickListener mClickListener;

    /**
     * Class construction method
     *
     * @param context	The context of activity.
     * @param items		The array with items.
     */
    public DeviceListAdapter(Context context, @Nullable ArrayList<Device> items)
    {
        this.context = context;
        this.items = items;
    }

    /**
     * Creates a new interface element for
     * the device list row.
     *
     * @see ViewHolder
     *
     * @param parent	The view group the row is inflated into.
     * @param viewType	The view type of the row.
     */
    @NonNull
    @Override
    public DeviceListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_list_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The data binding method for the
     * interface row.
     *
     * @see R.layout.device_list_row
     *
     * @param holder	The instance to the holding class.
     * @param position	The interface position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        Log.d("List Adapter", "onBindViewHolder called");

        // getBestState must not be null. getWorstState is read only when the best state is "Up".
        final Device device = items.get(position);

        String info = device.getNetworkAddress() + " (Host: "+device.getHostname() + ")";

        holder.deviceName.setText(device.getName());
        holder.ipAddress.setText(info);

        final String bestState = device.getBestState();
        final String worstState = device.getWorstState();

        // The comparisons are exact and case-sensitive. Up with a Down worst state gets the mixed
        // icon. Any other value gets the unknown icon.
        if(bestState.equals("Up"))
        {
            if (worstState.equals("Down"))
            {
                holder.icon.setImageResource(R.drawable.i_deviceupdownmonitor3x);
            }
            else
            {
                holder.icon.setImageResource(R.drawable.i_deviceup3x);
            }
        }
        else if(bestState.equals("Down"))
        {
            holder.icon.setImageResource(R.drawable.i_devicedown3x);
        }
        else if(bestState.equals("Maintenance"))
        {
            holder.icon.setImageResource(R.drawable.i_devicemaintenance3x);
        }
        else
        {
            holder.icon.setImageResource(R.drawable.i_deviceunknown3x);
        }


        // The listener is replaced on every bind so a recycled row reports its current device.
        // setOnClickListener must be called before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mClickListener.onItemClick(view, device.getId(), device.getName());
            }
        });
    }

    /**
     * The method will return the total items.
     *
     * @return The number of items
     */
    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    /**
     * The method for the set actions
     * on the every row object.
     *
     * @param itemClickListener		Le the object for receiving actions.
     */
    public void setOnClickListener(ClickListener itemClickListener)
    {
        this.mClickListener = itemClickListener;
    }

    /**
     * The class who implement the receiving objects methods
     */
    public interface ClickListener
    {
        void onItemClick(View v, String id, String name);
        void onItemLongClick(View v, int position);
    }

    /**
     * A class to implement all objects for the
     * device list row.
     *
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView icon;
        final TextView deviceName;
        final TextView ipAddress;

        /**
         * The constructor of the class with all objects
         *
         * @param view		The context of the view with all objects.
         */
        public ViewHolder(View view)
        {
            super(view);
            // These ids must exist in device_list_row, or the fields are null and binding fails.
            icon = view.findViewById(R.id.deviceIcon);
            deviceName = view.findViewById(R.id.deviceName);
            ipAddress = view.findViewById(R.id.deviceIPAddress);
        }
    }
}
