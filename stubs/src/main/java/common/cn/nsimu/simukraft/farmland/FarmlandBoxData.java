// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandBoxData: one farmland box, its plot, crop,
// run state, city and status text, and its saved tag.
package common.cn.nsimu.simukraft.farmland;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class FarmlandBoxData {
    private final BlockPos boxPos;
    private FarmlandPlot plot;
    private FarmCrop crop = FarmCrop.WHEAT;
    private boolean running;
    private UUID cityId;
    private String farmerName = "";
    private String status = "";

    public FarmlandBoxData(BlockPos boxPos) {
        this.boxPos = boxPos;
    }

    public BlockPos boxPos() {
        return boxPos;
    }

    public FarmlandPlot plot() {
        return plot;
    }

    public void setPlot(FarmlandPlot plot) {
        this.plot = plot;
    }

    public FarmCrop crop() {
        return crop;
    }

    public void setCrop(FarmCrop crop) {
        this.crop = crop;
    }

    public boolean running() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public UUID cityId() {
        return cityId;
    }

    public void setCityId(UUID cityId) {
        this.cityId = cityId;
    }

    public String farmerName() {
        return farmerName;
    }

    public void setFarmerName(String farmerName) {
        this.farmerName = farmerName;
    }

    /** The farmer's last status line, a text component in JSON. */
    public String status() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Pos", boxPos.asLong());
        tag.putString("Crop", crop.id());
        tag.putBoolean("Running", running);
        tag.putString("Farmer", farmerName);
        if (cityId != null) {
            tag.putString("City", cityId.toString());
        }
        if (plot != null) {
            tag.putLong("PlotMin", plot.min().asLong());
            tag.putLong("PlotMax", plot.max().asLong());
        }
        return tag;
    }

    /** An unknown crop id leaves the default crop. */
    public static FarmlandBoxData fromTag(CompoundTag tag) {
        FarmlandBoxData data = new FarmlandBoxData(BlockPos.of(tag.getLong("Pos")));
        FarmCrop crop = FarmCrop.fromId(tag.getString("Crop"));
        if (crop != null) {
            data.crop = crop;
        }
        data.running = tag.getBoolean("Running");
        data.farmerName = tag.getString("Farmer");
        if (tag.contains("City")) {
            data.cityId = UUID.fromString(tag.getString("City"));
        }
        if (tag.contains("PlotMin")) {
            data.plot = new FarmlandPlot(BlockPos.of(tag.getLong("PlotMin")), BlockPos.of(tag.getLong("PlotMax")));
        }
        return data;
    }
}
