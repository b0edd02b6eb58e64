/*
 * Plain holder for one country row, filled by CountryDb from a cursor; its getters return what the
 * setters stored, with no checks.
 */
package se.welriro.data;

/**
 * A row of the country table.
 */
public class Country {
	private String code;
	private String continent;
	/**
	 * Filled from an integer column, where any non-zero value means true.
	 */
	private boolean favorite;
	private long id;
	private String name;

	public String getCode() {
		return code;
	}

	public String getContinent() {
		return continent;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContinent(String continent) {
		this.continent = continent;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
