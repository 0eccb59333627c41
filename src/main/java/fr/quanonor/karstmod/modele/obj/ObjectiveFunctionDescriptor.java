/*
 * Describes one weighted part of an objective expression: the function class to build, the
 * variable and data converter it applies to, an optional value range and named numeric parameters.
 * A descriptor comes from a parser Part, from explicit values, or from prefixed keys in a
 * Properties set, and save writes those same keys back so the descriptor can be reloaded. toString
 * renders the part as text, and equality and hashing ignore weight and parameters.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.obj.parser.Part;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.utils.csv.DoubleRange;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

public class ObjectiveFunctionDescriptor implements Cloneable {

    /**
     * Each key is appended to a caller prefix, so prefix "wobj.f1." with KEY_WEIGHT reads
     * "wobj.f1.w".
     */
    private static final String KEY_HIGH = "high"; //$NON-NLS-1$
    private static final String KEY_LOW = "low"; //$NON-NLS-1$
    private static final String KEY_CLASS = "class"; //$NON-NLS-1$
    private static final String KEY_WEIGHT = "w"; //$NON-NLS-1$
    private static final String KEY_ELEMENT_NAME = "elt-name"; //$NON-NLS-1$

    private static final String KEY_CONVERTER_NAME = "converter"; //$NON-NLS-1$

    private static final String KEY_PARAMETERS_NAME = "parameters"; //$NON-NLS-1$

    private final DoubleRange                  fRange;
    private final Class<? extends AbstractObjectiveFunction> fFunctionClass;
    private final WobjDataConverter            fConverter;
    private final double fWeight;
    private final Varname fVarname;

    /**
     * Never null: both value-taking constructors substitute an empty list, and the Properties
     * constructor always builds one.
     */
    private final List<AbstractObjectiveFunction.FctParam> fParameters;

    public ObjectiveFunctionDescriptor(Part pPart) {
        this(pPart.getCoef(), pPart.getFunctionClass(),  pPart.getVarName(),
             pPart.getConverter(), pPart.getRange(),
             pPart.getParameters());
    }

    /**
     * pParameters is stored as given, not copied, so later changes to that list show through this
     * descriptor; only a null list is replaced by a new empty one.
     */
    public ObjectiveFunctionDescriptor(double pWeight, Class<? extends AbstractObjectiveFunction> pFunctionClass,
            Varname pVarName, WobjDataConverter pConverter, DoubleRange pRange,
            List<AbstractObjectiveFunction.FctParam> pParameters) {
        super();

        fWeight   = pWeight;
        fRange    = pRange;
        fParameters = pParameters == null ? new ArrayList<>() : pParameters;
        fFunctionClass    = pFunctionClass;
        fVarname = pVarName;
        fConverter = pConverter;
    }

    @SuppressWarnings("unchecked")
    public ObjectiveFunctionDescriptor(Properties pProperties, String pPrefixe) throws Exception {
        try {
            String className = pProperties.getProperty(pPrefixe+KEY_CLASS,NSE.class.getCanonicalName());
            // Legacy NSESqrt class: mapped to NSE with a square root converter
            if(className.contains("NSESqrt")) { //$NON-NLS-1$
                className = className.replaceAll("NSESqrt", "NSE"); //$NON-NLS-1$ //$NON-NLS-2$
                // The caller's Properties is changed here, so the converter key read further down
                // yields SQRT, and a later save keeps it.
                pProperties.setProperty(pPrefixe+KEY_CONVERTER_NAME, WobjDataConverter.SQRT.name());
            }
            // Without its own weight, f1/f2 parts derive it from the parent weight
            if(!pProperties.containsKey(pPrefixe+KEY_WEIGHT)) {
                if(pPrefixe.endsWith("f1.")) { //$NON-NLS-1$
                    // Example: with "wobj.w=0.7" and prefix "wobj.f1.", removing "f1." gives
                    // "wobj." and the weight is 0.7; for "wobj.f2." it is 1 - 0.7 = 0.3. A missing
                    // parent key makes parseDouble throw, which aborts the load.
                    fWeight = Double.parseDouble(pProperties.getProperty(pPrefixe.replaceAll("f1\\.", "")+KEY_WEIGHT)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else if(pPrefixe.endsWith("f2.")) { //$NON-NLS-1$
                    fWeight = 1d - Double.parseDouble(pProperties.getProperty(pPrefixe.replaceAll("f2\\.", "")+KEY_WEIGHT)); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else {
                    // With neither its own weight nor an f1/f2 suffix the part gets weight 0,
                    // which toString renders as an empty string.
                    fWeight = 0d;
                }
            }
            else {
                fWeight   = Double.parseDouble(pProperties.getProperty(pPrefixe+KEY_WEIGHT));
            }
            // The cast is unchecked, so a named class that is not an AbstractObjectiveFunction is
            // not rejected at this point.
            fFunctionClass    = (Class<? extends AbstractObjectiveFunction>) Class.forName(className);
            String sLow = pProperties.getProperty(pPrefixe+KEY_LOW,null);
            Double low  = sLow == null ? null : Double.valueOf(sLow);
            String sHigh = pProperties.getProperty(pPrefixe+KEY_HIGH,null);
            Double high  = sHigh == null ?null : Double.valueOf(sHigh);
            fRange        = new DoubleRange(low,high);
            // The stored name is upper-cased before lookup, so "qs" and "QS" select the same
            // constant.
            fVarname = Varname.valueOf(pProperties.getProperty(pPrefixe+KEY_ELEMENT_NAME,Varname.QS.name()).toUpperCase());
            fConverter = WobjDataConverter.valueOf(pProperties.getProperty(pPrefixe+KEY_CONVERTER_NAME, WobjDataConverter.IDENTITY.name()));
            fParameters = new ArrayList<>();
            String strmap = pProperties.getProperty(pPrefixe+KEY_PARAMETERS_NAME,""); //$NON-NLS-1$
            if(strmap.length() > 0) {
                // Format is key=value pairs separated by ';' with ',' accepted as the decimal
                // mark: "a=1,5;b=2" yields a=1.5 and b=2.0. A token without '=' fails on entry[1]
                // and aborts the load.
                String [] tab = strmap.split(";"); //$NON-NLS-1$
                for(String token : tab) {
                    String [] entry = token.split("="); //$NON-NLS-1$
                    fParameters.add(new AbstractObjectiveFunction.FctParam(entry[0],Double.valueOf(Double.parseDouble(entry[1].replaceAll(",", "."))))); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        catch(Exception ex) {
            throw new Exception("Wrong WOBJ expression : not loaded."); //$NON-NLS-1$
        }
    }

    public List<AbstractObjectiveFunction.FctParam> getParameters() {
        return fParameters;
    }

    public double getWeight() {
        return fWeight;
    }

    public DoubleRange getRange() {
        return fRange;
    }

    public WobjDataConverter getConverter() {
        return fConverter;
    }

    public Class<? extends AbstractObjectiveFunction> getFunctionClass() {
        return fFunctionClass;
    }


    /**
     * Writes under pPrefixe the keys the Properties constructor reads; null fields are skipped,
     * while the weight is always written.
     */
    public void save(Properties pProperties, String pPrefixe) {
        pProperties.setProperty(pPrefixe+KEY_WEIGHT, String.valueOf(fWeight));
        if(fFunctionClass != null) {
            pProperties.setProperty(pPrefixe+KEY_CLASS, fFunctionClass.getCanonicalName());
        }
        if(fRange != null) {
            if(fRange.min() != null) {
                pProperties.setProperty(pPrefixe+KEY_LOW, String.valueOf(fRange.min()));
            }
            if(fRange.max() != null) {
                pProperties.setProperty(pPrefixe+KEY_HIGH, String.valueOf(fRange.max()));
            }
        }
        if(fVarname != null) {
            pProperties.setProperty(pPrefixe+KEY_ELEMENT_NAME, String.valueOf(fVarname));
        }
        if(fConverter != null) {
            pProperties.setProperty(pPrefixe+KEY_CONVERTER_NAME, fConverter.name());
        }
        if(fParameters != null) {
            StringBuilder sb = new StringBuilder();
            for(AbstractObjectiveFunction.FctParam param : fParameters) {
                // Joins as "a=1.5;b=2.0" once the trailing ';' is removed below; an empty list
                // writes an empty string, which the loader treats as no parameters.
                sb.append(param.getKey()).append("=").append(param.getValue()).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if(sb.length() > 0) {
                sb.setLength(sb.length()-1);
            }
            pProperties.setProperty(pPrefixe+KEY_PARAMETERS_NAME, sb.toString());
        }
    }

    public Varname getVarname() {
        return fVarname;
    }

    @Override
    protected ObjectiveFunctionDescriptor clone() {
        // The new descriptor shares this one's range and parameter list objects rather than copies
        // of them.
        return new ObjectiveFunctionDescriptor(fWeight, fFunctionClass, fVarname, fConverter, fRange, fParameters);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (fVarname== null ? 0 : fVarname.hashCode());
        result = prime * result + (fFunctionClass == null? 0 : fFunctionClass.hashCode());
        result = prime * result + (fRange.min() == null ? 0 : fRange.min().hashCode());
        result = prime * result + (fRange.max() == null ? 0 : fRange.max().hashCode());
        result = prime * result + (fConverter == null ? 0 : fConverter.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ObjectiveFunctionDescriptor other = (ObjectiveFunctionDescriptor) obj;
        return Objects.equals(this.fVarname, other.fVarname) &&
               Objects.equals(this.fFunctionClass, other.fFunctionClass) &&
               Objects.equals(this.fRange, other.fRange) &&
               Objects.equals(this.fConverter, other.fConverter);
    }

    @Override
    public String toString(){
        if(fFunctionClass == null) {
            return ""; //$NON-NLS-1$
        }
        if(fWeight == 0d) {
            return ""; //$NON-NLS-1$
        }
        String sw = ""; //$NON-NLS-1$
        if(fWeight == 1d) {
            sw = ""; //$NON-NLS-1$
        }
        else if(Math.floor(fWeight) == fWeight) {
            sw = (int)Math.floor(fWeight) + "*"; //$NON-NLS-1$
        }
        else {
            sw = new DecimalFormat("0.###").format(fWeight) + "*"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return  sw + getFunctionName() + paramsString() + "("+fConverter.getVarnameConverter().apply(fVarname)+ //$NON-NLS-1$
                (fRange == null ? "" : fRange)+")"; //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * Lists values only, not keys, so a=1.5 and b=2.0 give "[1.5,2.0]"; the last ',' is
     * overwritten by ']'.
     */
    private String paramsString() {
        if(fParameters.isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
        for(AbstractObjectiveFunction.FctParam param : fParameters) {
            sb.append(param.getValue()).append(","); //$NON-NLS-1$
        }
        if(sb.length() > 0) {
            sb.setCharAt(sb.length()-1,']');
        }
        return sb.toString();
    }

    /**
     * Creates a fresh instance through the no-argument constructor on every call just to read its
     * display name.
     */
    public String getFunctionName() {
        return ObjectiveFunctionFactory.createFunction(fFunctionClass).getFunctionName();
    }

    /**
     * Same text as toString minus the weight prefix and the parameter list; WobjRunResults uses it
     * for per-part labels.
     */
    public String toStringWithoutWeight() {
        if(fFunctionClass == null) {
            return ""; //$NON-NLS-1$
        }
        if(fWeight == 0d) {
            return ""; //$NON-NLS-1$
        }
        return ObjectiveFunctionFactory.createFunction(fFunctionClass).getFunctionName()+"(" + //$NON-NLS-1$
            fConverter.getVarnameConverter().apply(fVarname)+
            (fRange == null ? "" : fRange)+")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
