/*
 * Groups a dependence file with a list of zone interrogation literals in one JSON object, and both
 * keys keep their snake case names. Unknown keys are ignored, and a null or empty list is left out
 * on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Interrogation implements Serializable {
    private Dependence_File dependence_file;
    /**
     * Stays null, not an empty list, when the JSON has no such key.
     */
    private List<Interrogation_Literal> zone_interrogation_list;

    @JsonProperty("dependence_file")
    public Dependence_File getDependenceFile ()
    {
        return dependence_file;
    }

    @JsonProperty("dependence_file")
    public void setDependenceFile (Dependence_File dependence_file)
    {
        this.dependence_file = dependence_file;
    }

    @JsonProperty("zone_interrogation_list")
    public List<Interrogation_Literal> getZoneInterrogationList ()
    {
        return zone_interrogation_list;
    }

    @JsonProperty("zone_interrogation_list")
    public void setZoneInterrogationList (List<Interrogation_Literal> zone_interrogation_list)
    {
        this.zone_interrogation_list = zone_interrogation_list;
    }

    /**
     * The list prints through its own toString, which calls each literal's toString in order.
     */
    @Override
    public String toString() {
        return "Dependence File:"
                + "[" + dependence_file + "] "
                + "Interrogation Literals:"
                + "[" + zone_interrogation_list + "]";
    }
}
