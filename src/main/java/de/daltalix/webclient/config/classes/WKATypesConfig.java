/*
 * Configuration for a list of WKA types, each with display data (name, colour), place layout
 * options and the sport and discipline ids it applies to. The getters for the optional Boolean
 * flags turn null into false, so a setting left out reads as off.
 */
package de.daltalix.webclient.config.classes;

import java.util.List;

public class WKATypesConfig
{
  private List<WKATypeConfig> wkaTypes;

  public static class WKATypeConfig
  {
    private String id;

    private String name;

    /**
     * Primitive field: setIsLaneType unboxes its Boolean argument, so passing null throws a
     * NullPointerException.
     */
    private boolean isLaneType;

    /**
     * Null means not configured; isPlaceAsLetters then reports false.
     */
    private Boolean placeAsLetters;

    private List<String> placePrefix;

    /**
     * May stay null; its getter hands null back unchanged, with no fallback size.
     */
    private Integer defaultSize;

    private String color;

    private List<String> sportArtIds;

    private List<String> disziplinTypen;

    private Boolean allowParallel;

    private Boolean disableSizeChoice;

    /**
     * Primitive, so a value that was never set reads as 0.
     */
    private int maxPlaces;

    public String getId()
    {
      return id;
    }

    public void setId(String id)
    {
      this.id = id;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public boolean isIsLaneType()
    {
      return isLaneType;
    }

    public void setIsLaneType(Boolean isLaneType)
    {
      this.isLaneType = isLaneType;
    }

    public Integer getDefaultSize()
    {
      return defaultSize;
    }

    public void setDefaultSize(Integer defaultSize)
    {
      this.defaultSize = defaultSize;
    }

    public String getColor()
    {
      return color;
    }

    public void setColor(String color)
    {
      this.color = color;
    }

    public List<String> getSportArtIds()
    {
      return sportArtIds;
    }

    public void setSportArtIds(List<String> sportArtIds)
    {
      this.sportArtIds = sportArtIds;
    }

    public List<String> getDisziplinTypen()
    {
      return disziplinTypen;
    }

    public void setDisziplinTypen(List<String> disziplinTypen)
    {
      this.disziplinTypen = disziplinTypen;
    }

    /**
     * Only an explicit true yields true; null and false both give false.
     */
    public boolean isPlaceAsLetters()
    {
      if(placeAsLetters == null)
      {
        return false;
      }
      return placeAsLetters;
    }

    public List<String> getPlacePrefix()
    {
      return placePrefix;
    }

    public void setPlacePrefix(
        List<String> placePrefix)
    {
      this.placePrefix = placePrefix;
    }

    /**
     * Same null-to-false rule as isPlaceAsLetters, so parallel use is off unless set to true.
     */
    public boolean getAllowParallel()
    {
      if(allowParallel == null)
      {
        return false;
      }
      return allowParallel;
    }

    public void setAllowParallel(Boolean allowParallel)
    {
      this.allowParallel = allowParallel;
    }

    public int getMaxPlaces()
    {
      return maxPlaces;
    }

    /**
     * Returns a boxed Boolean that is never null, because Boolean.TRUE.equals maps both null and
     * false to false.
     */
    public Boolean isDisableSizeChoice()
    {
      return Boolean.TRUE.equals(disableSizeChoice);
    }
  }

  public List<WKATypeConfig> getWkaTypes()
  {
    return wkaTypes;
  }

  public void setWkaTypes(List<WKATypeConfig> wkaTypes)
  {
    this.wkaTypes = wkaTypes;
  }
}
