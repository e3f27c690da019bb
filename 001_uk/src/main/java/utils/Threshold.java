package utils;

/**
 * Holds a lower threshold and, optionally, an upper bound for range checks.
 */
public class Threshold{
    
    private double thresh = 0.0;
    
    private double upper;
    
    public Threshold(double thres){
        this.thresh = thres;
    }
    public Threshold(double lower, double upper){
        this.thresh = lower;
        this.upper = upper;
    }
    
    public double getThreshold(){
        return this.thresh;
    }
    
    /**
     * Both ends are inclusive; after the one-argument constructor, upper is 0.0.
     */
    public boolean isInRegion(double num){
    	if(this.thresh <= num && num <= this.upper) return true;
        else return false;
    }
    
    /**
     * Returns the smaller of the stored threshold and bestConf, e.g. 0.5 and 0.3 give 0.3.
     */
    public double getThreshold(double bestConf, String className){
    	return Math.min(thresh, bestConf);
        
    }
}
